/*
 * Holds one purchase request's product and role data as plain strings plus a RoleInfo.
 * WanRequestHelper.getOrder sends each field as a form parameter to the server's order call.
 * roleInfo must be set before that call, because getOrder reads its getJson().
 */
package com.dramerix.sdk.bean;

/**
 * 支付信息
 */
public class PayInfo {

    private String desc;
    private String extraInfo;
    /**
     * Kept as text and sent unchanged as the money form field.
     */
    private String money;
    private String productId;
    private String productName;
    private RoleInfo roleInfo;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }
}
