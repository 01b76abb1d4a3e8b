package com.daldelin.ypos.usdk.status;

/** One payment as TransDatabase.getConsumeRecords reads it. */
public class ConsumeResult {
    private String transNo;
    private String batchNo;
    private String date;
    private String time;
    private String amount;

    public ConsumeResult(String transNo, String batchNo, String date, String time, String amount) {
        this.transNo = transNo;
        this.batchNo = batchNo;
        this.date = date;
        this.time = time;
        this.amount = amount;
    }

    public String getTransNo() {
        return transNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getAmount() {
        return amount;
    }
}
