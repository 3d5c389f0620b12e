package com.taltevel.helper.model;

public class PayParams {
    private String amount;
    private String attach;
    private String productDesc;
    private String productId;
    private String productName;
    private String goodsNum;

    public PayParams(String amount, String attach, String productDesc, String productId, String productName, String goodsNum) {
        this.amount = amount;
        this.attach = attach;
        this.productDesc = productDesc;
        this.productId = productId;
        this.productName = productName;
        this.goodsNum = goodsNum;
    }

    public String getAmount() {
        return amount;
    }

    public String getAttach() {
        return attach;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    @Override
    public String toString() {
        return "PayParams{amount='" + amount + "', attach='" + attach + "', productDesc='" + productDesc
                + "', productId='" + productId + "', productName='" + productName + "', goodsNum='" + goodsNum + "'}";
    }
}
