/*
 * Holds a transaction receipt decoded by Gson in printTransaction. Field names must match the JSON
 * keys, and most values, including the creation date, amount and units, stay strings that are
 * printed as received.
 */
package com.norvovel.printer;

import java.util.ArrayList;

public class TransactionReceipt {

    private long id;
    private String branch;
    private String staff;
    private String customer;
    private String meter_serial;
    private String amount;
    private int fee;
    private String units;
    private String payment_date;
    private String contact;
    private String receipt;
    private int status;
    private String status_val;
    private long transaction_id;
    private int total;
    private String created;
    private ArrayList<String> list_tokens;

    public long getId() {
        return id;
    }

    public String getBranch() {
        return branch;
    }

    public String getStaff() {
        return staff;
    }

    public String getCustomer() {
        return customer;
    }

    public String getMeter_serial() {
        return meter_serial;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Shares its name with CashpowerReceipt's getter but reads the field total, so the amount paid
     * comes from the JSON key "total" and is 0 when that key is absent.
     */
    public int getTotal_payment() { return total; }

    public ArrayList<String> getList_tokens() {
        return list_tokens;
    }

    public String getPayment_date() {
        return payment_date;
    }

    public String getContact() {
        return contact;
    }

    public String getReceipt() {
        return receipt;
    }

    public int getFee() {
        return fee;
    }

    public String getUnits() {
        return units;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_val() {
        return status_val;
    }

    public long getTransaction_id() {
        return transaction_id;
    }

    public String getCreated() {
        return created;
    }
}
