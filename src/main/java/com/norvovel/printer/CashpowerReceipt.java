/*
 * Holds a cash-power receipt decoded by Gson in BluetoothPrinter.print. Gson fills the private
 * fields by reflection, so field names must match the JSON keys exactly, and the class offers
 * getters only. Keys missing from the JSON leave object fields null and primitive fields zero or
 * false.
 */
package com.norvovel.printer;

import java.util.ArrayList;
import java.util.Date;

public class CashpowerReceipt {

    private long id;
    private long transaction_id;
    private String request_id;
    private Object branch_id;
    private long agent_id;
    private String created_by_type;
    private int created_by;
    private String customer_name;
    private String contact;
    private String tariff_description;
    private int debit_payment;
    /**
     * Kept as a String, so print writes it exactly as sent, and a missing value prints as "null".
     */
    private String total_payment;
    private int fee;
    private long amount;
    private double units;
    private String system_service;
    private String nawec_account;
    private int nawec_trans_id;
    private String meter_serial;
    private long payment_date;
    private String receipt;
    private boolean status;
    private Object unitsTopUp;
    /**
     * Decoded by Gson's built-in Date handling: a value it cannot parse makes fromJson throw, and
     * a missing one makes print throw NullPointerException on toGMTString.
     */
    private Date created_at;
    private Date updated_at;
    /**
     * Raw token strings passed to formatToken. The list must be present and non-empty, and each
     * entry needs at least 16 characters.
     */
    private ArrayList<String> list_tokens;
    private String staff;

    public long getId() {
        return id;
    }

    public long getTransaction_id() {
        return transaction_id;
    }

    public String getRequest_id() {
        return request_id;
    }

    public Object getBranch_id() {
        return branch_id;
    }

    public long getAgent_id() {
        return agent_id;
    }

    public String getCreated_by_type() {
        return created_by_type;
    }

    public int getCreated_by() {
        return created_by;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getContact() {
        return contact;
    }

    public String getTariff_description() {
        return tariff_description;
    }

    public int getDebit_payment() {
        return debit_payment;
    }

    public String getTotal_payment() {
        return total_payment;
    }

    public int getFee() {
        return fee;
    }

    public long getAmount() {
        return amount;
    }

    public double getUnits() {
        return units;
    }

    public String getSystem_service() {
        return system_service;
    }

    public String getNawec_account() {
        return nawec_account;
    }

    public int getNawec_trans_id() {
        return nawec_trans_id;
    }

    public String getMeter_serial() {
        return meter_serial;
    }

    public long getPayment_date() {
        return payment_date;
    }

    public String getReceipt() {
        return receipt;
    }

    public boolean isStatus() {
        return status;
    }

    public Object getUnitsTopUp() {
        return unitsTopUp;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public ArrayList<String> getList_tokens() {
        return list_tokens;
    }

    public String getStaff() {
        return staff;
    }
}
