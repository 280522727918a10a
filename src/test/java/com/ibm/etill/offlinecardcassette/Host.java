/*
 * Prepares a known database and commit point for the cassette tests and gives them short helpers.
 * reset creates the framework and cassette schemas once per JVM and flushes whatever a failed test
 * left on the thread's commit point. It then empties the payment, credit and cassette tables,
 * reinserts one account, one brand and one batch for merchant M1, and redefines the cassette's
 * crypto key. Tests build orders with order or accepted, read rows back with value, and check
 * failures by return-code pair with assertAbort. All helpers share the one static CASSETTE and the
 * thread's commit point, so work a cassette call queues reaches the tables only on commit.
 */
package com.ibm.etill.offlinecardcassette;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.etill.framework.admin.KeyAdmin;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.AcceptPaymentRequest;
import com.ibm.etill.framework.cassette.CassetteOrder;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.supervisor.Supervisor;
import org.junit.jupiter.api.function.Executable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/** The host's part in the tests: the framework stand-in set up with merchant M1, account A1 (USD), brand VISA and batch B1. */
final class Host {
    /**
     * The single cassette instance behind every order the helpers build; the order tests also call
     * it directly to create and resurrect orders.
     */
    static final OfflineCardCassette CASSETTE = new OfflineCardCassette();
    /**
     * Set once the two schema scripts have run, so later resets in the same JVM only empty and
     * refill the tables; nothing ever clears it.
     */
    private static boolean objSchema = false;

    private Host() {
    }

    static void reset() throws Exception {
        if (!objSchema) {
            ETillArchive.runScript("/com/ibm/etill/framework/archive/framework.sql");
            ETillArchive.runScript("/com/ibm/etill/offlinecardcassette/OfflineCard.sql");
            objSchema = true;
        }
        // The commit must come before the deletes, or rows queued by an earlier test could be
        // written after the tables were emptied; an abort here is swallowed so that reset still
        // goes on.
        try {
            commit(); // work a failed test left queued
        } catch (ETillAbortOperation varException) {
            // the lists are emptied either way
        }
        // After this, the rows inserted below are the only account, brand and batch, and no
        // payment, credit or cassette order survives from an earlier test.
        for (String varTable : new String[] {"ETPAYMENT", "ETCREDIT", "OFFLINECARDORDER", "OFFLINECARDPAYMENT", "OFFLINECARDCREDIT", "OFFLINECARDACCOUNT", "OFFLINECARDBRAND", "OFFLINECARDBATCH"}) {
            sql("DELETE FROM " + varTable);
        }
        // A1 is M1's only account and its currency is USD, which is how a new USD order finds it;
        // the last column, 2300, is what the query test reads back as BatchCloseTime.
        sql("INSERT INTO OFFLINECARDACCOUNT VALUES ('M1', 'A1', 'USD', 2300)");
        // VISA is the only brand defined for A1, so a new order naming any other brand is refused.
        sql("INSERT INTO OFFLINECARDBRAND (MerchantNumber, AccountNumber, BrandId) VALUES ('M1', 'A1', 'VISA')");
        // Batch B1 carries FIBatchId FI-1 and currency USD, the values the batch query reads back.
        sql("INSERT INTO OFFLINECARDBATCH VALUES ('M1', 'B1', 'FI-1', 'USD')");
        // Redefined on every reset because one order test sets this key to null; without this,
        // later commits would abort as they do in that test.
        KeyAdmin.defineCryptoKey("OfflineCardCassette", "3DES", new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24});
    }

    /**
     * Runs one statement on its own connection and closes it at once; used for fixture rows and
     * for replacing a view.
     */
    static void sql(String argSql) throws Exception {
        try (Connection varConnection = ETillArchive.getConnection(); Statement varStatement = varConnection.createStatement()) {
            varStatement.execute(argSql);
        }
    }

    /** The first column of the first row, or null when there is no row. */
    static String value(String argSelect) throws Exception {
        // A SQL NULL in the first column also gives null, so a null result cannot tell an empty
        // table from a NULL value.
        try (Connection varConnection = ETillArchive.getConnection(); ResultSet varResult = varConnection.createStatement().executeQuery(argSelect)) {
            return varResult.next() ? varResult.getString(1) : null;
        }
    }

    /**
     * Pairs alternate key then value, so data("$AUTHCODE", "R1") holds one entry; an odd count
     * throws ArrayIndexOutOfBoundsException when the last key has no value.
     */
    static ParameterTable data(String... argPairs) {
        ParameterTable varData = new ParameterTable();
        for (int varIndex = 0; varIndex < argPairs.length; varIndex += 2) {
            varData.put(argPairs[varIndex], argPairs[varIndex + 1]);
        }
        return varData;
    }

    /**
     * The least protocol data a new order needs: a PAN, an expiry and a brand that is defined for
     * A1.
     */
    static ParameterTable card() {
        return data("$PAN", "4111111111111111", "$EXPIRY", "1228", "$BRAND", "VISA");
    }

    /** A framework order of merchant M1 for 5000 USD cents, in RESET state, with its OfflineCard order. */
    static Order order(String argOrderNumber, ParameterTable argData) throws ETillAbortOperation {
        Order varOrder = new Order("M1", argOrderNumber, new Amount("USD", 5000, 2), "1", 5000);
        // The cassette order is attached before returning, so cassette(order) and the cassette's
        // own calls can reach it.
        varOrder.setCassetteOrder(CASSETTE.createCassetteOrder(varOrder, argData));
        return varOrder;
    }

    /** An order accepted with its initial payment approved, and committed. */
    static Order accepted(String argOrderNumber) throws Exception {
        Order varOrder = order(argOrderNumber, card());
        // The request asks for approval without deposit; the payment test shows this leaves the
        // order in state 2 and the payment in state 1.
        varOrder.getCassetteOrder().acceptPayment(new AcceptPaymentRequest(null, true, false, null, null, card()), new APIResponse());
        commit();
        return varOrder;
    }

    static Payment payment(Order argOrder) {
        // Takes whichever payment the order's enumeration gives first; callers use it while the
        // order has only its initial payment.
        return (Payment) argOrder.allPayments().nextElement();
    }

    static CassetteOrder cassette(Order argOrder) {
        return argOrder.getCassetteOrder();
    }

    static void commit() throws ETillAbortOperation {
        // An ETillAbortOperation thrown here carries the return codes that tests compare through
        // assertAbort.
        Supervisor.getThreadCommitPoint().commit();
    }

    static void assertAbort(int argPrimaryRC, int argSecondaryRC, Executable argCall) {
        ETillAbortOperation varException = assertThrows(ETillAbortOperation.class, argCall);
        // Both codes are compared as one string such as "11/204", so a failure shows the expected
        // and actual pair side by side.
        assertEquals(argPrimaryRC + "/" + argSecondaryRC, varException.getPrimaryRC() + "/" + varException.getSecondaryRC());
    }
}
