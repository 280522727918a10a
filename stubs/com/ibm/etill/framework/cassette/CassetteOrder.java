// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Payment;

/** The order API that the framework calls on a cassette order. */
public interface CassetteOrder extends CassetteRecord {
    Cassette cassette();

    void receivePayment(ReceivePaymentRequest argRequest, APIResponse argResponse) throws ETillAbortOperation;

    void acceptPayment(AcceptPaymentRequest argRequest, APIResponse argResponse) throws ETillAbortOperation;

    void approve(ApproveRequest argRequest, APIResponse argResponse) throws ETillAbortOperation;

    void approveReversal(ApproveReversalRequest argRequest, APIResponse argResponse) throws ETillAbortOperation;

    void deposit(DepositRequest argRequest, APIResponse argResponse) throws ETillAbortOperation;

    void depositReversal(DepositReversalRequest argRequest, APIResponse argResponse) throws ETillAbortOperation;

    void refund(RefundRequest argRequest, APIResponse argResponse) throws ETillAbortOperation;

    void refundReversal(RefundReversalRequest argRequest, APIResponse argResponse) throws ETillAbortOperation;

    void closeOrder(CloseOrderRequest argRequest, APIResponse argResponse) throws ETillAbortOperation;

    void cancelOrder(CancelOrderRequest argRequest, APIResponse argResponse) throws ETillAbortOperation;

    void approvalExpiration(ApprovalExpirationRequest argRequest, APIResponse argResponse) throws ETillAbortOperation;

    void closePayment(Payment argFrameworkPayment);

    void closeCredit(Credit argFrameworkCredit);
}
