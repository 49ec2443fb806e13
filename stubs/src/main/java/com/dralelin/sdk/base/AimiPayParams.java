// Stand-in for the Dralelin/Aimi platform's pay request, which cannot be had.
package com.dralelin.sdk.base;

public class AimiPayParams {
    private String orderid;
    private String serverid;
    private String servername;
    private String roleid;
    private String level;
    private String vip;
    private String rolename;
    /** Amount in yuan. */
    private String amount;
    private String ratio;
    private String productDesc;
    private String productid;
    private String productName;
    private int count;
    private String notifyParams;

    public String getOrderid() { return orderid; }
    public void setOrderid(String orderid) { this.orderid = orderid; }
    public String getServerid() { return serverid; }
    public void setServerid(String serverid) { this.serverid = serverid; }
    public String getServername() { return servername; }
    public void setServername(String servername) { this.servername = servername; }
    public String getRoleid() { return roleid; }
    public void setRoleid(String roleid) { this.roleid = roleid; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getVip() { return vip; }
    public void setVip(String vip) { this.vip = vip; }
    public String getRolename() { return rolename; }
    public void setRolename(String rolename) { this.rolename = rolename; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getRatio() { return ratio; }
    public void setRatio(String ratio) { this.ratio = ratio; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public String getProductid() { return productid; }
    public void setProductid(String productid) { this.productid = productid; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String getNotifyParams() { return notifyParams; }
    public void setNotifyParams(String notifyParams) { this.notifyParams = notifyParams; }
}
