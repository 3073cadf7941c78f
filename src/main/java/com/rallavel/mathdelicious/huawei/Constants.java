package com.rallavel.mathdelicious.huawei;

/***
 * Request codes.
 */

public class Constants {
    // Request code for buying a product.
    public static final int REQ_CODE_BUY = 4002;
    // Request code for login.
    public static final int REQ_CODE_LOGIN = 6666;

}
