package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.ApprovalExpirationRequest;
import com.ibm.etill.framework.cassette.ApproveRequest;
import com.ibm.etill.framework.cassette.ApproveReversalRequest;
import com.ibm.etill.framework.cassette.CassetteRecord;
import com.ibm.etill.framework.cassette.DepositRequest;
import com.ibm.etill.framework.cassette.DepositReversalRequest;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.framework.payapi.Transaction;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 The cassette part of a framework payment of the OfflineCard cassette.
 <p>
 Each instance corresponds to an entry in the OFFLINECARDPAYMENT table, keyed by
 the merchant name, order number and payment number of the framework payment.
 It keeps the authorization, decline and AVS codes of the payment, and raises
 and lowers its order's approved amount.
 */

public final class OfflineCardPayment implements
        CassetteRecord,
        PaymentAPIConstants,
        OfflineCardConstants {

    /**
     The framework payment.
     */

    private Payment objFrameworkPayment = null;

    /**
     The amount this payment has added to its order's approved amount.
     */

    private int objApprovedAmount = 0;

    /**
     The payment authorization code (if any). Can be null.
     */

    private String objAuthCode = null;

    /**
     The payment decline code (if any). Can be null.
     */

    private String objDeclineReason = null;

    /**
     The payment AVS code (if any). Can be null.
     */

    private String objAVSCode = null;

    /**
     Instantiates the OfflineCard payment of a framework payment.
     @param argFrameworkPayment The framework payment.
     */

    public OfflineCardPayment(Payment argFrameworkPayment) {
        // The approved amount starts at 0, so a reversal before any approval takes nothing off.
        objFrameworkPayment = argFrameworkPayment;
    }

    /**
     Approves the payment, or declines it when a decline code is given.
     The $AUTHCODE, $DECLINECODE and $AVSCODE protocol data of the request are kept;
     where the request has none, the order's are taken. With the deposit flag an
     approved payment is deposited in the request's batch too.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     The payment is not in PAYMENT_REQUESTED state.
     */

    public void approve(ApproveRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardPayment.approve()");

        // The state is checked before anything changes. A payment in any other state throws (11,
        // 204).
        checkState(objFrameworkPayment, PAYMENT_REQUESTED, "Approve");

        // keep the codes of the request, or else of the order

        OfflineCardOrder varCassetteOrder = (OfflineCardOrder) objFrameworkPayment.getOrder().getCassetteOrder();
        // An item in the request wins. Otherwise the order's code is kept. Null protocol data
        // falls back to the order's codes.
        objAuthCode = protocolItem(argRequest.getProtocolData(), "$AUTHCODE", varCassetteOrder.getAuthCode());
        objDeclineReason = protocolItem(argRequest.getProtocolData(), "$DECLINECODE", varCassetteOrder.getDeclineReason());
        objAVSCode = protocolItem(argRequest.getProtocolData(), "$AVSCODE", varCassetteOrder.getAVSCode());

        // A decline code declines the payment even when an authorization code is present. A
        // declined payment adds nothing to the approved amounts.
        if (objDeclineReason != null) {
            objFrameworkPayment.setCurrentState(PAYMENT_DECLINED);
        } else {
            objFrameworkPayment.setCurrentState(PAYMENT_APPROVED);
            // Example: approving 2500 on an order whose approved amount is 0 sets both the
            // payment's and the order's approved amount to 2500.
            changeApprovedAmount(argRequest.getAmount().getValue());
        }
        Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkPayment);
        argResponse.setReturnCodes((short) 0, (short) 0);

        // deposit the approved payment only if the request asks for it

        if ((objFrameworkPayment.getCurrentState() == PAYMENT_APPROVED) && argRequest.getDepositFlag()) {
            // The deposit uses the request's amount and batch number. It passes its own state
            // check because the payment was just set to approved.
            deposit(new DepositRequest(argRequest.getConnection(), objFrameworkPayment, argRequest.getAmount(), argRequest.getBatchNumber(), argRequest.getFrameworkKeywords(), argRequest.getProtocolData()), argResponse);
        }

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardPayment.approve()");
    }

    /**
     Reverses the approval: the payment is voided and its amount taken off the order's approved amount.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     The payment is not in PAYMENT_APPROVED state.
     */

    public void approveReversal(ApproveReversalRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardPayment.approveReversal()");

        checkState(objFrameworkPayment, PAYMENT_APPROVED, "ApproveReversal");
        objFrameworkPayment.setCurrentState(PAYMENT_VOID);
        // Takes off exactly what this payment added. An order at 4000 with this payment at 2500
        // drops to 1500, and the payment's amount goes back to 0.
        changeApprovedAmount(-objApprovedAmount);
        Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkPayment);
        argResponse.setReturnCodes((short) 0, (short) 0);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardPayment.approveReversal()");
    }

    /**
     Deposits the payment in the request's batch.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     The payment is not in PAYMENT_APPROVED state.
     */

    public void deposit(DepositRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardPayment.deposit()");

        // A deposit leaves the approved amounts as they are. Those amounts are only lowered by a
        // reversal or an expiry of the approval.
        checkState(objFrameworkPayment, PAYMENT_APPROVED, "Deposit");
        objFrameworkPayment.setCurrentState(PAYMENT_DEPOSITED);
        objFrameworkPayment.setBatchNumber(argRequest.getBatchNumber());
        Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkPayment);
        argResponse.setReturnCodes((short) 0, (short) 0);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardPayment.deposit()");
    }

    /**
     Reverses the deposit: the payment leaves its batch and is approved again.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     The payment is not in PAYMENT_DEPOSITED state.
     */

    public void depositReversal(DepositReversalRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardPayment.depositReversal()");

        checkState(objFrameworkPayment, PAYMENT_DEPOSITED, "DepositReversal");
        // The payment is approved again with its approved amount intact, so it can later be
        // deposited, reversed or expire.
        objFrameworkPayment.setCurrentState(PAYMENT_APPROVED);
        objFrameworkPayment.setBatchNumber(null);
        Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkPayment);
        argResponse.setReturnCodes((short) 0, (short) 0);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardPayment.depositReversal()");
    }

    /**
     The approval has expired: the payment's amount is taken off the order's approved amount.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     The payment is not in PAYMENT_APPROVED state.
     */

    public void approvalExpiration(ApprovalExpirationRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardPayment.approvalExpiration()");

        checkState(objFrameworkPayment, PAYMENT_APPROVED, "ApprovalExpiration");
        objFrameworkPayment.setCurrentState(PAYMENT_EXPIRED);
        // Lowers the amounts the same way as an approval reversal.
        changeApprovedAmount(-objApprovedAmount);
        Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkPayment);
        argResponse.setReturnCodes((short) 0, (short) 0);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardPayment.approvalExpiration()");
    }

    /**
     Closes the payment; its order has checked its own state.
     */

    public void closePayment() {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardPayment.closePayment()");

        // No state is checked here. The caller must have checked the order before closing.
        objFrameworkPayment.setCurrentState(PAYMENT_CLOSED);
        Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkPayment);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardPayment.closePayment()");
    }

    /**
     Adds to the payment's and its order's approved amounts, and queues the order for update.
     @param argChange           The amount to add; negative to take off.
     */

    private void changeApprovedAmount(int argChange) {
        // The order's approved amount stays the sum of its payments' approved amounts only if
        // every change goes through this method.
        OfflineCardOrder varCassetteOrder = (OfflineCardOrder) objFrameworkPayment.getOrder().getCassetteOrder();
        objApprovedAmount = objApprovedAmount + argChange;
        varCassetteOrder.setAmount(varCassetteOrder.getAmount() + argChange);
        // The order is queued here because its amount changed. The callers queue the payment
        // themselves.
        Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkPayment.getOrder());
    }

    /**
     Gets an item of the protocol data.
     @param argProtocolData     The protocol data; can be null.
     @param argKey              The item's key.
     @param argDefault          The value if the item is not given.
     @return                    The item's value, or the default.
     */

    static String protocolItem(ParameterTable argProtocolData, String argKey, String argDefault) {
        // A stored value that is not a String makes the cast throw ClassCastException.
        return (argProtocolData == null) ? argDefault : (String) argProtocolData.get(argKey, argDefault);
    }

    /**
     Checks that a payment or credit is in the state a request needs.
     @param argTransaction      The framework payment or credit.
     @param argState            The state needed.
     @param argRequestName      The request's name, for the trace.
     @exception ETillAbortOperation
     The transaction is in another state.
     */

    static void checkState(Transaction argTransaction, int argState, String argRequestName) throws ETillAbortOperation {
        // States are compared as plain ints. The trace shows both the needed state and the current
        // one.
        if (argTransaction.getCurrentState() != argState) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCard ").append(argRequestName).append(" was requested but the transaction is not in state ").append(argState).append(".\n\tPRC    = 11\n\tRC    = 204\n\tState  = ").append(argTransaction.getCurrentState()).toString());
            throw new ETillAbortOperation((short) 11, (short) 204);
        }
    }

    /**
     Creates a record for the payment in the OFFLINECARDPAYMENT table.
     @param argConnection       Framework JDBCConnection.
     @exception ETillAbortOperation
     Failed to create record for payment.
     */

    public void createRecord(Connection argConnection) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardPayment.createRecord()");
        // The columns are listed codes first, then keys, matching writeRecord's binding: the three
        // codes at 1 to 3 and the keys at 4 to 6. A failure gives (14, 24005).
        String varInsert = new StringBuffer(" INSERT INTO ").append(ETillArchive.geteTillDatabaseOwner()).append(".").append("OFFLINECARDPAYMENT").append(" (").append("AuthCode").append(", ").append("DeclineReason").append(", ").append("AVSCode").append(", ").append("MerchantNumber").append(", ").append("OrderNumber").append(", ").append("PaymentNumber").append(") VALUES (?, ?, ?, ?, ?, ?)").toString();
        writeRecord(argConnection, varInsert, objFrameworkPayment, "4012", (short) 24005, objAuthCode, objDeclineReason, objAVSCode);
        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardPayment.createRecord()");
    }

    /**
     Updates the payment's record in the OFFLINECARDPAYMENT table.
     @param argConnection       Framework JDBCConnection.
     @exception ETillAbortOperation
     Failed to update record for payment.
     */

    public void updateRecord(Connection argConnection) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardPayment.updateRecord()");
        // The SET codes come before the WHERE keys, in the same order as the insert. A failure
        // gives (14, 24007).
        String varUpdate = new StringBuffer(" UPDATE ").append(ETillArchive.geteTillDatabaseOwner()).append(".").append("OFFLINECARDPAYMENT").append(" SET ").append("AuthCode").append("= ?, ").append("DeclineReason").append("= ?, ").append("AVSCode").append("= ? ").append(" WHERE ").append("MerchantNumber").append(" = ? AND ").append("OrderNumber").append(" = ? AND ").append("PaymentNumber").append(" = ?").toString();
        writeRecord(argConnection, varUpdate, objFrameworkPayment, "4013", (short) 24007, objAuthCode, objDeclineReason, objAVSCode);
        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardPayment.updateRecord()");
    }

    /**
     Deletes the payment's record from the OFFLINECARDPAYMENT table.
     @param argConnection       Framework JDBCConnection.
     @exception ETillAbortOperation
     Failed to delete record for payment.
     */

    public void deleteRecord(Connection argConnection) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardPayment.deleteRecord()");
        String varDelete = new StringBuffer(" DELETE FROM ").append(ETillArchive.geteTillDatabaseOwner()).append(".").append("OFFLINECARDPAYMENT").append(" WHERE ").append("MerchantNumber").append(" = ? AND ").append("OrderNumber").append(" = ? AND ").append("PaymentNumber").append(" = ?").toString();
        // No codes are passed, so the three keys bind to parameters 1 to 3.
        writeRecord(argConnection, varDelete, objFrameworkPayment, "4014", (short) 24009);
        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardPayment.deleteRecord()");
    }

    /**
     Executes an insert, update or delete of a payment's or credit's record. The given codes
     are bound first, then the merchant name, order number and transaction number.
     @param argConnection       Framework JDBCConnection.
     @param argSql              The statement.
     @param argTransaction      The framework payment or credit.
     @param argMessage          Message number logged on an SQL failure.
     @param argRC               Secondary return code on an SQL failure.
     @param argCodes            The codes to bind before the keys.
     @exception ETillAbortOperation
     Failed to write the record (primary return code 14).
     */

    static void writeRecord(Connection argConnection, String argSql, Transaction argTransaction, String argMessage, short argRC, String... argCodes) throws ETillAbortOperation {
        // The keys are read before the try so that the catch can log them.
        String varMerchant = argTransaction.getOrder().getMerchantName();
        String varOrder = argTransaction.getOrder().getOrderNumber();
        String varNumber = argTransaction.getTransactionNumber();
        PreparedStatement varStatement = null;
        try {
            if (Trace.isAnyoneTracing()) Trace.traceDatabaseWrite("OfflineCard", new StringBuffer("\n").append(argSql).append("\n").append(String.join(", ", argCodes)).append("\n").append(varMerchant).append(", ").append(varOrder).append(", ").append(varNumber).append("\n").toString());
            varStatement = argConnection.prepareStatement(argSql);
            // The keys go after the codes. With three codes the merchant binds at 4, the order at
            // 5 and the number at 6. With none they bind at 1 to 3.
            varStatement.clearParameters();
            for (int varIndex = 0; varIndex < argCodes.length; varIndex++) {
                ETillArchive.addString(argCodes[varIndex], varStatement, varIndex + 1);
            }
            ETillArchive.addString(varMerchant, varStatement, argCodes.length + 1);
            ETillArchive.addString(varOrder, varStatement, argCodes.length + 2);
            ETillArchive.addString(varNumber, varStatement, argCodes.length + 3);
            varStatement.executeUpdate();
            // The finally block closes the statement again. In JDBC, closing an already closed
            // statement has no effect.
            varStatement.close();
        } catch (SQLException varException) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCard SQLException caught.\n\tPRC = 14\n\tRC = ").append(argRC).toString());
            ErrorLog.logError("OfflineCard", argMessage, varException, varMerchant, varOrder, varNumber);
            // Primary code 14 carries the caller's secondary code, for example 24009 for a failed
            // payment delete.
            throw new ETillAbortOperation((short) 14, argRC);
        } finally {
            // The statement is also closed when the SQL fails. A failure to close it is not
            // rethrown, so it never hides the result.
            try {
                if (varStatement != null) varStatement.close();
            } catch (SQLException varException) {
            }
        }
    }
}
