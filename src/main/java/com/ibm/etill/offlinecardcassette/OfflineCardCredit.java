package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.CassetteRecord;
import com.ibm.etill.framework.cassette.RefundRequest;
import com.ibm.etill.framework.cassette.RefundReversalRequest;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.sql.Connection;

/**
 The cassette part of a framework credit of the OfflineCard cassette.
 <p>
 Each instance corresponds to an entry in the OFFLINECARDCREDIT table, keyed by
 the merchant name, order number and credit number of the framework credit.
 It keeps the authorization and decline codes of the credit.
 */

public final class OfflineCardCredit implements
        CassetteRecord,
        PaymentAPIConstants,
        OfflineCardConstants {

    /**
     The framework credit.
     */

    private Credit objFrameworkCredit = null;

    /**
     The credit authorization code (if any). Can be null.
     */

    private String objAuthCode = null;

    /**
     The credit decline code (if any). Can be null.
     */

    private String objDeclineReason = null;

    /**
     Instantiates the OfflineCard credit of a framework credit.
     @param argFrameworkCredit  The framework credit.
     */

    public OfflineCardCredit(Credit argFrameworkCredit) {
        // The codes stay null until refund() runs.
        objFrameworkCredit = argFrameworkCredit;
    }

    /**
     Refunds the credit, or declines it when a decline code is given.
     The $AUTHCODE and $DECLINECODE protocol data of the request are kept.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     The credit is not in CREDIT_REQUESTED state.
     */

    public void refund(RefundRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.refund()");

        // The state is checked before any field changes. A credit in another state throws (11,
        // 204) and keeps its codes.
        OfflineCardPayment.checkState(objFrameworkCredit, CREDIT_REQUESTED, "Refund");
        // Unlike a payment, a credit takes no codes from its order. A missing item stays null.
        objAuthCode = OfflineCardPayment.protocolItem(argRequest.getProtocolData(), "$AUTHCODE", null);
        objDeclineReason = OfflineCardPayment.protocolItem(argRequest.getProtocolData(), "$DECLINECODE", null);
        // Any decline code given declines the credit, even if an authorization code is given too.
        objFrameworkCredit.setCurrentState((objDeclineReason != null) ? CREDIT_DECLINED : CREDIT_REFUNDED);
        // Only the credit is queued. A credit never changes the order's approved amount.
        Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkCredit);
        argResponse.setReturnCodes((short) 0, (short) 0);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.refund()");
    }

    /**
     Reverses the refund: the credit is voided.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     The credit is not in CREDIT_REFUNDED state.
     */

    public void refundReversal(RefundReversalRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.refundReversal()");

        OfflineCardPayment.checkState(objFrameworkCredit, CREDIT_REFUNDED, "RefundReversal");
        // The authorization and decline codes are kept as they are. Only the state changes.
        objFrameworkCredit.setCurrentState(CREDIT_VOID);
        Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkCredit);
        argResponse.setReturnCodes((short) 0, (short) 0);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.refundReversal()");
    }

    /**
     Closes the credit; its order has checked its own state.
     */

    public void closeCredit() {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.closeCredit()");

        // No state is checked here. The caller must have checked the order before closing.
        objFrameworkCredit.setCurrentState(CREDIT_CLOSED);
        Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkCredit);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.closeCredit()");
    }

    /**
     Creates a record for the credit in the OFFLINECARDCREDIT table.
     @param argConnection       Framework JDBCConnection.
     @exception ETillAbortOperation
     Failed to create record for credit.
     */

    public void createRecord(Connection argConnection) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.createRecord()");
        // The columns are listed codes first, then keys, because writeRecord binds in that order:
        // AuthCode 1, DeclineReason 2, MerchantNumber 3, OrderNumber 4, CreditNumber 5.
        String varInsert = new StringBuffer(" INSERT INTO ").append(ETillArchive.geteTillDatabaseOwner()).append(".").append("OFFLINECARDCREDIT").append(" (").append("AuthCode").append(", ").append("DeclineReason").append(", ").append("MerchantNumber").append(", ").append("OrderNumber").append(", ").append("CreditNumber").append(") VALUES (?, ?, ?, ?, ?)").toString();
        OfflineCardPayment.writeRecord(argConnection, varInsert, objFrameworkCredit, "4015", (short) 25005, objAuthCode, objDeclineReason);
        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.createRecord()");
    }

    /**
     Updates the credit's record in the OFFLINECARDCREDIT table.
     @param argConnection       Framework JDBCConnection.
     @exception ETillAbortOperation
     Failed to update record for credit.
     */

    public void updateRecord(Connection argConnection) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.updateRecord()");
        // The SET codes come before the WHERE keys, in the same order as the insert's binding. A
        // failure gives (14, 25007).
        String varUpdate = new StringBuffer(" UPDATE ").append(ETillArchive.geteTillDatabaseOwner()).append(".").append("OFFLINECARDCREDIT").append(" SET ").append("AuthCode").append("= ?, ").append("DeclineReason").append("= ? ").append(" WHERE ").append("MerchantNumber").append(" = ? AND ").append("OrderNumber").append(" = ? AND ").append("CreditNumber").append(" = ?").toString();
        OfflineCardPayment.writeRecord(argConnection, varUpdate, objFrameworkCredit, "4016", (short) 25007, objAuthCode, objDeclineReason);
        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.updateRecord()");
    }

    /**
     Deletes the credit's record from the OFFLINECARDCREDIT table.
     @param argConnection       Framework JDBCConnection.
     @exception ETillAbortOperation
     Failed to delete record for credit.
     */

    public void deleteRecord(Connection argConnection) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardCredit.deleteRecord()");
        String varDelete = new StringBuffer(" DELETE FROM ").append(ETillArchive.geteTillDatabaseOwner()).append(".").append("OFFLINECARDCREDIT").append(" WHERE ").append("MerchantNumber").append(" = ? AND ").append("OrderNumber").append(" = ? AND ").append("CreditNumber").append(" = ?").toString();
        // No codes are passed, so the three keys bind to parameters 1 to 3.
        OfflineCardPayment.writeRecord(argConnection, varDelete, objFrameworkCredit, "4017", (short) 25009);
        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardCredit.deleteRecord()");
    }
}
