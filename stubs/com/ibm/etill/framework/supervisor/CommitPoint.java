// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.CassetteRecord;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.payapi.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashSet;

/**
 The work of one request: orders, payments and credits to create, update and delete. The
 host calls commit at the end of the request; it writes the framework's payment and credit
 rows (ETPAYMENT, ETCREDIT) and the cassette records on one connection, in one transaction.
 */
public class CommitPoint {
    private final LinkedHashSet<Object> objCreateList = new LinkedHashSet<>();
    private final LinkedHashSet<Object> objUpdateList = new LinkedHashSet<>();
    private final LinkedHashSet<Object> objDeleteList = new LinkedHashSet<>();

    public void addToCreateList(Object argObject) {
        objCreateList.add(argObject);
    }

    public void addToUpdateList(Object argObject) {
        objUpdateList.add(argObject);
    }

    public void addToDeleteList(Object argObject) {
        objDeleteList.add(argObject);
    }

    /** Writes everything queued; on a failure nothing is written. The lists are emptied either way. */
    public void commit() throws ETillAbortOperation {
        try (Connection varConnection = ETillArchive.getConnection()) {
            varConnection.setAutoCommit(false);
            try {
                for (Object varObject : objCreateList) {
                    write(varConnection, varObject, "INSERT INTO %s (BatchNumber, State, MerchantName, OrderNumber, %s) VALUES (?, ?, ?, ?, ?)", true);
                    record(varObject).createRecord(varConnection);
                }
                for (Object varObject : objUpdateList) {
                    write(varConnection, varObject, "UPDATE %s SET BatchNumber = ?, State = ? WHERE MerchantName = ? AND OrderNumber = ? AND %s = ?", true);
                    record(varObject).updateRecord(varConnection);
                }
                for (Object varObject : objDeleteList) {
                    record(varObject).deleteRecord(varConnection);
                    write(varConnection, varObject, "DELETE FROM %s WHERE MerchantName = ? AND OrderNumber = ? AND %s = ?", false);
                }
                varConnection.commit();
            } catch (ETillAbortOperation | SQLException varException) {
                varConnection.rollback();
                throw varException;
            }
        } catch (SQLException varException) {
            throw new ETillAbortOperation((short) 14, (short) 0);
        } finally {
            objCreateList.clear();
            objUpdateList.clear();
            objDeleteList.clear();
        }
    }

    private static CassetteRecord record(Object argObject) {
        return (argObject instanceof Order) ? ((Order) argObject).getCassetteOrder() : ((Transaction) argObject).getCassetteTransaction();
    }

    /** Writes the framework row of a payment or credit (with its batch and state first where asked); an order has none here. */
    private static void write(Connection argConnection, Object argObject, String argSql, boolean argWithState) throws SQLException {
        if (argObject instanceof Transaction varTransaction) {
            boolean varPayment = varTransaction instanceof Payment;
            try (PreparedStatement varStatement = argConnection.prepareStatement(String.format(argSql, varPayment ? "ETPAYMENT" : "ETCREDIT", varPayment ? "PaymentNumber" : "CreditNumber"))) {
                int varIndex = 1;
                if (argWithState) {
                    varStatement.setString(varIndex++, varTransaction.getBatchNumber());
                    varStatement.setInt(varIndex++, varTransaction.getCurrentState());
                }
                varStatement.setString(varIndex++, varTransaction.getOrder().getMerchantName());
                varStatement.setString(varIndex++, varTransaction.getOrder().getOrderNumber());
                varStatement.setString(varIndex, varTransaction.getTransactionNumber());
                varStatement.executeUpdate();
            }
        }
    }
}
