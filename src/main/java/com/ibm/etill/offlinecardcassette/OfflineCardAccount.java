package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 A merchant's account of the OfflineCard cassette.
 <p>
 Accounts are read from the OFFLINECARDACCOUNT table, which the framework's setup fills.
 */

public final class OfflineCardAccount implements OfflineCardConstants {

    /**
     The number of the account.
     */

    private String objAccountNumber = null;

    /**
     Instantiates the account with the given number.
     @param argAccountNumber    Account number.
     */

    private OfflineCardAccount(String argAccountNumber) {
        objAccountNumber = argAccountNumber;
    }

    /**
     Finds the merchant's account in the given currency.
     @param argMerchantNumber   Merchant number.
     @param argCurrency         Currency of the account.
     @return                    The account, or null if there is none.
     */

    public static OfflineCardAccount retrieveAccount(String argMerchantNumber, String argCurrency) {
        // Matches on the Currency column. If several accounts of the merchant share the currency,
        // only the first row found is used.
        return retrieve(argMerchantNumber, "Currency", argCurrency);
    }

    /**
     Finds the merchant's account with the given number.
     @param argMerchantNumber   Merchant number.
     @param argAccountNumber    Account number.
     @return                    The account, or null if there is none.
     */

    public static OfflineCardAccount retrieveAccountByNumber(String argMerchantNumber, String argAccountNumber) {
        return retrieve(argMerchantNumber, "AccountNumber", argAccountNumber);
    }

    /**
     Finds the merchant's account whose column holds the given value.
     @param argMerchantNumber   Merchant number.
     @param argColumn           Column to match.
     @param argValue            Value of the column.
     @return                    The account, or null if there is none.
     */

    private static OfflineCardAccount retrieve(String argMerchantNumber, String argColumn, String argValue) {
        // The column name is appended to the SQL text, not bound. Only the fixed names "Currency"
        // and "AccountNumber" are passed here. A null result means either no row or an SQL
        // failure, which is logged as message 4004.
        String varAccountNumber = readFirstValue(new StringBuffer(" SELECT ").append("AccountNumber").append(" FROM ").append(ETillArchive.geteTillDatabaseOwner()).append(".").append("OFFLINECARDACCOUNT").append(" WHERE ").append("MerchantNumber").append(" = ? AND ").append(argColumn).append(" = ?").toString(), "4004", argMerchantNumber, argValue);
        return (varAccountNumber == null) ? null : new OfflineCardAccount(varAccountNumber);
    }

    /**
     Reads the first column of the first row that a select with parameters finds.
     An SQL failure is logged with the given message and read as no row.
     @param argSelect           The select, with one ? for each value.
     @param argMessage          Message number logged on an SQL failure.
     @param argValues           The values of the parameters.
     @return                    The value read, or null if no row is found.
     */

    static String readFirstValue(String argSelect, String argMessage, String... argValues) {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardAccount.readFirstValue()");

        String varValue = null;
        try (Connection varConnection = ETillArchive.getConnection()) {
            // Every value is joined into the trace text. A null value shows as "null".
            if (Trace.isAnyoneTracing()) Trace.traceDatabaseRead("OfflineCard", new StringBuffer("\n").append(argSelect).append("\n").append(String.join(", ", argValues)).toString());
            PreparedStatement varStatement = varConnection.prepareStatement(argSelect);
            // JDBC parameters count from 1, so value i binds to ? number i+1 in the given order.
            for (int varIndex = 0; varIndex < argValues.length; varIndex++) {
                ETillArchive.addString(argValues[varIndex], varStatement, varIndex + 1);
            }
            ResultSet varResult = varStatement.executeQuery();
            // Only the first row is read. Any further rows are ignored.
            if (varResult.next()) {
                varValue = varResult.getString(1);
            }
        } catch (SQLException varException) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardAccount SQLException caught.");
            // The cast passes the values as the varargs array itself instead of as one element.
            ErrorLog.logError("OfflineCard", argMessage, varException, (Object[]) argValues);
        }

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardAccount.readFirstValue()");
        return varValue;
    }

    /**
     Gets the account number.
     @return                Account number.
     */

    public String getAccountNumber() {
        return objAccountNumber;
    }
}
