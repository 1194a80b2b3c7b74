package com.cyridor.common.data.job.extra;

/**
 * One client riding on a job, with how that client pays. seq orders the clients of a job.
 */
public class JobClientInfo {
    public int seq;
    public long client_id;
    public String name;
    public String email;
    public String phone;
    public ClientPaymentInfo pay_info;
}
