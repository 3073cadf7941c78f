package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/** Stand-in for Huawei's description of an available app update. */
public class ApkUpgradeInfo implements Serializable {
}
