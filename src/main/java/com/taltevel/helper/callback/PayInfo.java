package com.taltevel.helper.callback;

public class PayInfo {
    private String amount;
    private String productId;
    private String orderId;
    private String productName;
    private String goodsNum;

    public PayInfo(String amount, String productId, String orderId) {
        this.amount = amount;
        this.productId = productId;
        this.orderId = orderId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    @Override
    public String toString() {
        return "PayInfo{amount='" + amount + "', productId='" + productId + "', orderId='" + orderId
                + "', productName='" + productName + "', goodsNum='" + goodsNum + "'}";
    }
}
