package com.huawei.hms.iap.entity;

/** Stand-in for Huawei's answer that in-app purchases can be used here. */
public class IsEnvReadyResult {
}
