package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.admin.KeyAdmin;
import com.ibm.etill.framework.admin.PSCassetteUtil;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.AcceptPaymentRequest;
import com.ibm.etill.framework.cassette.ApprovalExpirationRequest;
import com.ibm.etill.framework.cassette.ApproveRequest;
import com.ibm.etill.framework.cassette.ApproveReversalRequest;
import com.ibm.etill.framework.cassette.CancelOrderRequest;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteOrder;
import com.ibm.etill.framework.cassette.CloseOrderRequest;
import com.ibm.etill.framework.cassette.DepositRequest;
import com.ibm.etill.framework.cassette.DepositReversalRequest;
import com.ibm.etill.framework.cassette.PaymentTransactionRequest;
import com.ibm.etill.framework.cassette.ReceivePaymentRequest;
import com.ibm.etill.framework.cassette.RefundRequest;
import com.ibm.etill.framework.cassette.RefundReversalRequest;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.framework.payapi.Transaction;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

/**
 Implements the CassetteOrder interface for the OfflineCard cassette.
 <p>
 Each instance corresponds to an entry in the OFFLINECARDORDER table, keyed by
 the merchant name and order number of the framework order.  The PAN and expiry
 are stored encrypted.
 <p>
 A new order requires the following protocol data:
 <ul>
      <li> $PAN
      <li> $EXPIRY
      <li> $BRAND
 </ul>
 and a brand object defined for the merchant's account.
 */

public final class OfflineCardOrder implements
        CassetteOrder,
        PaymentAPIConstants,
        OfflineCardConstants {

    /**
     The OfflineCard cassette.
     */

    private OfflineCardCassette objCassette = null;

    /**
     The framework order.
     */

    private Order objFrameworkOrder = null;

    /**
     The OfflineCardAccount assigned to the OfflineCard order.
     */

    private OfflineCardAccount objAccount = null;

    /**
     The approved amount of this order.
     */

    private int objAmount = 0;

    /**
     The credit card number associated with the order.
     */

    private String objPan = null;

    /**
     The credit card expiry date associated with the order.
     */

    private String objExpiry = null;

    /**
     The credit card brand associated with the order.
     */

    private String objBrand = null;

    /**
     The credit card holder's street address associated with the order.
     */

    private String objStreetAddress = null;

    /**
     The credit card holder's city associated with the order.
     */

    private String objCity = null;

    /**
     The credit card holder's state or province associated with the order.
     */

    private String objStateProvince = null;

    /**
     The credit card holder's country associated with the order.
     */

    private String objCountry = null;

    /**
     The credit card holder's postal code associated with the order.
     */

    private String objPostalCode = null;

    /**
     The credit card holder's name associated with the order.
     */

    private String objCardHolder = null;

    /**
     The payment authorization code (if any) approved for this payment.
     Can be null.
     */

    private String payAuthCode = null;

    /**
     The payment decline code (if any) for this payment.
     Can be null.
     */

    private String payReason = null;

    /**
     The payment AVS code (if any) for this payment.
     Can be null.
     */

    private String payAVSCode = null;

    /**
     Instantiates an OfflineCard order from the request's protocol data.
     The $DECLINECODE, $AUTHCODE, and $AVSCODE protocol data are also read
     and kept with the order.
     @param argCassette         The framework OfflineCard cassette.
     @param argFrameworkOrder   The framework order.
     @param argProtocolData     The protocol data.
     @exception ETillAbortOperation
     Order object could not be created.
     */

    public OfflineCardOrder(OfflineCardCassette argCassette, Order argFrameworkOrder, ParameterTable argProtocolData) throws ETillAbortOperation {
        // Construction order matters: the fields are set from the protocol data first, then
        // checked, and only then is the account looked up. A missing required item fails fast with
        // its own return code before any account or brand lookup is made.
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.OfflineCardOrder()");

        // set up links to cassette and framework order

        objCassette = argCassette;
        objFrameworkOrder = argFrameworkOrder;

        // validate protocol data

        if (argProtocolData == null) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder ProtocolData was not provided.\n\tPRC = 3\n\tRC = 1015");
            throw new ETillAbortOperation((short) 3, (short) 1015);
        } else {
            // Every item is read with a null default, so an absent key leaves the field null
            // rather than failing here. Only $PAN, $BRAND and $EXPIRY are checked below; the AVS
            // fields, the card holder name and the three payment codes may stay null.
            setPan((String) argProtocolData.get("$PAN", null));
            setExpiry((String) argProtocolData.get("$EXPIRY", null));
            setBrand((String) argProtocolData.get("$BRAND", null));
            setStreetAddress((String) argProtocolData.get("$AVS.STREETADDRESS", null));
            setCity((String) argProtocolData.get("$AVS.CITY", null));
            setStateProvince((String) argProtocolData.get("$AVS.STATEPROVINCE", null));
            setCountry((String) argProtocolData.get("$AVS.COUNTRYCODE", null));
            setPostalCode((String) argProtocolData.get("$AVS.POSTALCODE", null));
            setCardHolder((String) argProtocolData.get("$CARDHOLDERNAME", null));
            // The authorization, decline and AVS codes are only held in memory. createRecord and
            // updateRecord never write them, so an order rebuilt from the table returns null for
            // all three.
            payAuthCode = (String) argProtocolData.get("$AUTHCODE", null);
            payReason = (String) argProtocolData.get("$DECLINECODE", null);
            payAVSCode = (String) argProtocolData.get("$AVSCODE", null);
            // The checks run in the order PAN, brand, expiry. When several items are missing, the
            // caller sees the code for the first one only: 1015 for PAN, 1014 for brand, 1016 for
            // expiry.
            if (getPan() == null) {
                if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder ProtocolData $PAN was not provided.\n\tPRC = 3\n\tRC = 1015");
                throw new ETillAbortOperation((short) 3, (short) 1015);
            }
            if (getBrand() == null) {
                if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder ProtocolData $BRAND was not provided.\n\tPRC = 3\n\tRC = 1014");
                throw new ETillAbortOperation((short) 3, (short) 1014);
            }
            if (getExpiry() == null) {
                if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder ProtocolData $EXPIRY was not provided.\n\tPRC = 3\n\tRC = 1016");
                throw new ETillAbortOperation((short) 3, (short) 1016);
            }
        }

        // get account for merchant and order

        objAccount = OfflineCardAccount.retrieveAccount(objFrameworkOrder.getMerchantNumber(), objFrameworkOrder.getAmount().getCurrency());
        // The account is looked up by merchant number and order currency. Without an account,
        // accountNumber() below would dereference null, so this check must stay ahead of the brand
        // lookup.
        if (objAccount == null) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder No account could be found for merchant.\n\tPRC = 2\n\tRC = 604");
            throw new ETillAbortOperation((short) 2, (short) 604);
        }

        // check if there is a brand instance defined

        if (OfflineCardBrand.obtainObject(objFrameworkOrder.getMerchantNumber(), accountNumber(), objBrand) == null) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder ProtocolData $BRAND object has not been defined.\n\tPRC = 2\n\tRC = 1014");
            throw new ETillAbortOperation((short) 2, (short) 1014);
        }

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.OfflineCardOrder()");
    }

    /**
     Instantiates an OfflineCard order by resurrecting it from
     the OFFLINECARDORDER table.
     @param argCassette         The framework OfflineCard cassette.
     @param argFrameworkOrder   The framework order.
     @exception ETillAbortOperation
     Order object could not be created.
     */

    public OfflineCardOrder(OfflineCardCassette argCassette, Order argFrameworkOrder) throws ETillAbortOperation {
        // This constructor reads every field from the stored row. It takes no protocol data, so
        // the authorization, decline and AVS codes stay null.
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.OfflineCardOrder()");

        // set up links to cassette and framework order

        objCassette = argCassette;
        objFrameworkOrder = argFrameworkOrder;

        // process resurrection using internal order state

        resurrectOrder();

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.OfflineCardOrder()");
    }

    /**
     Gets the cassette order's parent cassette.
     @return                Framework cassette.
     */

    public Cassette cassette() {
        return objCassette;
    }

    /**
     Gets the order's account number.
     @return                Account number.
     */

    public String accountNumber() {
        return objAccount.getAccountNumber();
    }

    /**
     Gets the batching requirement for this order; always 0.
     @return                The batching code.
     */

    public short batchRequired() {
        return 0;
    }

    /**
     Resurrects  the order.
     <p>
     The merchant name and order number associated with the framework order serve as the key to
     the OFFLINECARDORDER entry to read out the data needed to recreate an in memory version of this class.
     @exception ETillAbortOperation Order object could not be created.
     */

    private void resurrectOrder() throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.resurrectOrder()");

        // create select query

        String varSelect = new StringBuffer(" SELECT * FROM ").append(ETillArchive.geteTillDatabaseOwner()).append(".").append("OFFLINECARDORDER").append(" WHERE ").append("MerchantNumber").append(" = '").append(escapeSqlLiteral(objFrameworkOrder.getMerchantName())).append("' AND ").append("OrderNumber").append(" = '").append(escapeSqlLiteral(objFrameworkOrder.getOrderNumber())).append("'").toString();

        // execute select query to populate order

        ResultSet varResult = null;
        ETillArchive varDatabase = new ETillArchive();
        try {
            if (Trace.isAnyoneTracing()) Trace.traceDatabaseRead("OfflineCard", new StringBuffer("\n").append(varSelect).toString());
            // Only the first matching row is used. A second row with the same key would be ignored
            // without any error.
            varResult = varDatabase.beginQuery(varSelect);
            if (varResult.next()) {

		int varDecryptionKey[] = null;
		String varEncryptedPAN = ETillArchive.readString(varResult, "Pan");
		String varEncryptedExpiry = ETillArchive.readString(varResult, "Expiry");
                // The crypto key is fetched only when at least one of the two encrypted columns
                // holds a value. A row with neither never touches KeyAdmin.
                if (varEncryptedPAN != null || varEncryptedExpiry != null){
                    //get the PAN/EXPIRY
                    try{
                        // Decryption uses the second key of this key object, while createRecord
                        // and updateRecord encrypt with the first key. Both writers and this
                        // reader must keep using the same key object name, "OfflineCardCassette"
                        // with "3DES".
                        KeyAdmin varKeyAdminInstance = KeyAdmin.obtainCryptoKey("OfflineCardCassette", "3DES");
                        if (varKeyAdminInstance == null){
                            throw new ETillInitException("Exception occurred while attempting to obtain thre crypto key", 0); 
                        }else{
                            varDecryptionKey = varKeyAdminInstance.getSecondKey();
                        }

			// Each column is decrypted and trimmed on its own. A null column leaves that field
			// null, which is what createRecord and updateRecord wrote for a null PAN or expiry.
			if (varEncryptedPAN != null){
			   //Decrypt PAN
			   setPan(PSCassetteUtil.method31(varEncryptedPAN, varDecryptionKey, true).trim());	
			}

			if (varEncryptedExpiry != null){
			   //Decrypt EXPIRY
			   setExpiry(PSCassetteUtil.method31(varEncryptedExpiry, varDecryptionKey, true).trim());	
			}

                    }catch(ETillAbortOperation varE){
                       // A decryption failure is rethrown as ETillInitException. It is not the
                       // ETillAbortOperation used for the other failures in this method, so
                       // callers catching only the latter will not see it.
                       throw new ETillInitException("Exception occurred while attempting to decrypt the PAN", 0);
                    }
                }    
                // The account is rebuilt from the merchant name and the stored account number.
                // This differs from the new-order constructor, which looks the account up by
                // merchant number and currency.
                setAccount(objFrameworkOrder.getMerchantName(), ETillArchive.readString(varResult, "AccountNumber"));
                setAmount(ETillArchive.readInteger(varResult, "AmountApproved"));
                setBrand(ETillArchive.readString(varResult, "Brand"));                
                setStreetAddress(ETillArchive.readUTF8String(varResult, "StreetAddress"));
                setCity(ETillArchive.readUTF8String(varResult, "City"));
                setStateProvince(ETillArchive.readUTF8String(varResult, "StateProvince"));
                setCountry(ETillArchive.readUTF8String(varResult, "Country"));
                setPostalCode(ETillArchive.readUTF8String(varResult, "PostalCode"));                
                setCardHolder(ETillArchive.readUTF8String(varResult, "CardHolder"));
            } else {
                if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder Resurrection failed.\n\tPRC = 14\n\tRC = 23001");
                ErrorLog.logError("OfflineCard", "4001", null, objFrameworkOrder.getMerchantNumber(), objFrameworkOrder.getOrderNumber());
                throw new ETillAbortOperation((short) 14, (short) 23001);
            }
        } catch (SQLException varException) {
            // Any SQL failure while reading is logged as 4002 and turned into 14/23002. The
            // finally block still ends the query.
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder SQLException caught.\n\tPRC = 14\n\tRC = 23002");
            ErrorLog.logError("OfflineCard", "4002", varException, objFrameworkOrder.getMerchantNumber(), objFrameworkOrder.getOrderNumber());
            throw new ETillAbortOperation((short) 14, (short) 23002);
        } finally {
            // endQuery always runs. Its own failure is logged as 4003 but not rethrown, so it
            // never hides an earlier exception or a successful result.
            try {
                varDatabase.endQuery();
            } catch (SQLException varException) {
                if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder SQL Exception caught.\n\tPRC = 14\n\tRC = 23003");
                ErrorLog.logError("OfflineCard", "4003", varException, objFrameworkOrder.getMerchantNumber(), objFrameworkOrder.getOrderNumber());
            }
        }

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.resurrectOrder()");
    }

    /**
     Doubles single quotes so the value can be placed inside a quoted SQL literal.
     A null value becomes the text "null".
     @param argValue            The value to quote.
     @return                    The escaped text.
     */

    private static String escapeSqlLiteral(Object argValue) {
        // Each single quote is doubled so the text cannot end the SQL literal early; for example,
        // O'Neil becomes O''Neil. A null argument becomes the four letters null, which matches no
        // real key.
        return String.valueOf(argValue).replace("'", "''");
    }

    /**
     Creates a record for the order.
     <p>
     Inserts the relevant attributes of the order in the OFFLINECARDORDER table.
     @param argConnection       Framework JDBCConnection.
     @exception ETillAbortOperation
     Failed to create record for order.
     */

    public void createRecord(Connection argConnection) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.createRecord()");

        PreparedStatement varStatement = null;

        try {

            // create INSERT string

            String varInsert = new StringBuffer(" INSERT INTO ").append(ETillArchive.geteTillDatabaseOwner()).append(".").append("OFFLINECARDORDER").append(" (").append("MerchantNumber").append(", ").append("OrderNumber").append(", ").append("AccountNumber").append(", ").append("AmountApproved").append(", ").append("Pan").append(", ").append("Expiry").append(", ").append("Brand").append(", ").append("StreetAddress").append(", ").append("City").append(", ").append("StateProvince").append(", ").append("Country").append(", ").append("PostalCode").append(", ").append("CardHolder").append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();
            // The trace lists every bound value except Pan and Expiry. Only the encrypted form of
            // those two is ever handed to the database.
            if (Trace.isAnyoneTracing()) Trace.traceDatabaseWrite("OfflineCard", new StringBuffer("\n").append(varInsert).append("\n").append("MerchantNumber").append(" = ").append(objFrameworkOrder.getMerchantName()).append("\n").append("OrderNumber").append(" = ").append(objFrameworkOrder.getOrderNumber()).append("\n").append("AccountNumber").append(" = ").append(getAccountNumber()).append("\n").append("AmountApproved").append(" = ").append(getAmount()).append("\n").append("Brand").append(" = ").append(getBrand()).append("\n").append("StreetAddress").append(" = ").append(getStreetAddress()).append("\n").append("City").append(" = ").append(getCity()).append("\n").append("StateProvince").append(" = ").append(getStateProvince()).append("\n").append("Country").append(" = ").append(getCountry()).append("\n").append("PostalCode").append(" = ").append(getPostalCode()).append("\n").append("CardHolder").append(" = ").append(getCardHolder()).append("\n").toString());
            varStatement = argConnection.prepareStatement(varInsert);

            // create parameters to go with INSERT

            varStatement.clearParameters();
            // The merchant name, not the merchant number, goes into the MerchantNumber column.
            // Resurrection and delete look the row up by that same name.
            ETillArchive.addString(objFrameworkOrder.getMerchantName(), varStatement, 1);
            ETillArchive.addString(objFrameworkOrder.getOrderNumber(), varStatement, 2);
            ETillArchive.addString(getAccountNumber(), varStatement, 3);
            ETillArchive.addInteger(new Integer(getAmount()), varStatement, 4);

	    //encrypting pan/expiry before storing into DB
	    KeyAdmin varKeyAdminInstance = KeyAdmin.obtainCryptoKey("OfflineCardCassette", "3DES");
	    // Without a key object the insert is abandoned with 56/635 before anything is executed, so
	    // no row is written with clear card data.
	    if (varKeyAdminInstance == null){
		throw new ETillAbortOperation((short) 56, (short) 635); 
	    }
	    // A null PAN is stored as SQL NULL instead of being encrypted. Resurrection then skips
	    // decryption for it.
	    if (objPan != null){
		//Setting the encrypted PAN
		ETillArchive.addString(PSCassetteUtil.method30(getPan(), 24, varKeyAdminInstance.getFirstKey()), varStatement, 5);
	    }else{
		varStatement.setNull(5, Types.VARCHAR);
	    }

    	    // The expiry is handled like the PAN, but it is passed 8 where the PAN is passed 24 as
    	    // the second argument to method30.
    	    if (objExpiry != null){
		//Setting the encrypted EXPIRY
		ETillArchive.addString(PSCassetteUtil.method30(getExpiry(), 8, varKeyAdminInstance.getFirstKey()), varStatement, 6);
	    }else{
		varStatement.setNull(6, Types.VARCHAR);
	    }

            ETillArchive.addString(getBrand(), varStatement, 7);
            ETillArchive.addUTF8String(getStreetAddress(), varStatement, 8);
            ETillArchive.addUTF8String(getCity(), varStatement, 9);
            ETillArchive.addUTF8String(getStateProvince(), varStatement, 10);
            ETillArchive.addUTF8String(getCountry(), varStatement, 11);
            ETillArchive.addUTF8String(getPostalCode(), varStatement, 12);
            ETillArchive.addUTF8String(getCardHolder(), varStatement, 13);

            // execute insert

            varStatement.executeUpdate();
            varStatement.close();
        } catch (SQLException varException) {
            // An insert failure is logged as 4005 and returned as 14/23005.
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder SQLException caught.\n\tPRC = 14\n\tRC = 23005");
            ErrorLog.logError("OfflineCard", "4005", varException, objFrameworkOrder.getMerchantName(), objFrameworkOrder.getOrderNumber());
            throw new ETillAbortOperation((short) 14, (short) 23005);
        } finally {
            // The statement is also closed when the key is missing or the SQL fails. A failure to
            // close it is not rethrown, so it never hides the result.
            try {
                if (varStatement != null) varStatement.close();
            } catch (SQLException varException) {
            }
        }

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.createRecord()");
    }

    /**
     Updates the order's record.
     <p>
     Updates the relevant attributes of the order in the OFFLINECARDORDER table.
     @param argConnection       Framework JDBCConnection.
     @exception ETillAbortOperation
     Failed to update record for order.
     */

    public void updateRecord(Connection argConnection) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.updateRecord()");

        PreparedStatement varStatement = null;

        try {

            // create UPDATE string

            String varUpdate = new StringBuffer(" UPDATE ").append(ETillArchive.geteTillDatabaseOwner()).append(".").append("OFFLINECARDORDER").append(" SET ").append("AccountNumber").append("= ?, ").append("AmountApproved").append("= ?, ").append("Pan").append("= ?, ").append("Expiry").append("= ?, ").append("Brand").append("= ?, ").append("StreetAddress").append("= ?, ").append("City").append("= ?, ").append("StateProvince").append("= ?, ").append("Country").append("= ?, ").append("PostalCode").append("= ?, ").append("CardHolder").append("= ? ").append(" WHERE ").append("MerchantNumber").append(" = ? AND ").append("OrderNumber").append(" = ?").toString();
            // As in createRecord, the PAN and expiry are left out of the trace. The trace shows
            // the merchant number, but the merchant name is what gets bound.
            if (Trace.isAnyoneTracing()) Trace.traceDatabaseWrite("OfflineCard", new StringBuffer("\n").append(varUpdate).append("\n").append("AccountNumber").append(" = ").append(getAccountNumber()).append("\n").append("AmountApproved").append(" = ").append(getAmount()).append("\n").append("Brand").append(" = ").append(getBrand()).append("\n").append("StreetAddress").append(" = ").append(getStreetAddress()).append("\n").append("City").append(" = ").append(getCity()).append("\n").append("StateProvince").append(" = ").append(getStateProvince()).append("\n").append("Country").append(" = ").append(getCountry()).append("\n").append("PostalCode").append(" = ").append(getPostalCode()).append("\n").append("CardHolder").append(" = ").append(getCardHolder()).append("\n").append("MerchantNumber").append(" = ").append(objFrameworkOrder.getMerchantNumber()).append("\n").append("OrderNumber").append(" = ").append(objFrameworkOrder.getOrderNumber()).append("\n").toString());
            varStatement = argConnection.prepareStatement(varUpdate);

            // create parameters to go with UPDATE

            varStatement.clearParameters();
            ETillArchive.addString(getAccountNumber(), varStatement, 1);
            ETillArchive.addInteger(new Integer(getAmount()), varStatement, 2);

	    //encrypting pan/expiry before storing into DB
	    KeyAdmin varKeyAdminInstance = KeyAdmin.obtainCryptoKey("OfflineCardCassette", "3DES");
	    // A missing key aborts the update with 56/635 before any row changes.
	    if (varKeyAdminInstance == null){
		throw new ETillAbortOperation((short) 56, (short) 635); 
	    }
	    // Every update rewrites the PAN and expiry: each is encrypted again, or set to NULL when
	    // the field is null.
	    if (objPan != null){
		//Setting the encrypted PAN
		ETillArchive.addString(PSCassetteUtil.method30(getPan(), 24, varKeyAdminInstance.getFirstKey()), varStatement, 3);
	    }else{
		varStatement.setNull(3, Types.VARCHAR);
	    }

    	    if (objExpiry != null){
		//Setting the encrypted EXPIRY
		ETillArchive.addString(PSCassetteUtil.method30(getExpiry(), 8, varKeyAdminInstance.getFirstKey()), varStatement, 4);
	    }else{
		varStatement.setNull(4, Types.VARCHAR);
	    }

            ETillArchive.addString(getBrand(), varStatement, 5);
            ETillArchive.addUTF8String(getStreetAddress(), varStatement, 6);
            ETillArchive.addUTF8String(getCity(), varStatement, 7);
            ETillArchive.addUTF8String(getStateProvince(), varStatement, 8);
            ETillArchive.addUTF8String(getCountry(), varStatement, 9);
            ETillArchive.addUTF8String(getPostalCode(), varStatement, 10);
            ETillArchive.addUTF8String(getCardHolder(), varStatement, 11);
            // The WHERE keys match the ones used by createRecord: the merchant name and the order
            // number.
            ETillArchive.addString(objFrameworkOrder.getMerchantName(), varStatement, 12);
            ETillArchive.addString(objFrameworkOrder.getOrderNumber(), varStatement, 13);

            // execute update

            varStatement.executeUpdate();
            varStatement.close();
        } catch (SQLException varException) {
            // An update failure is logged as 4007 and returned as 14/23007.
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder SQLException caught.\n\tPRC = 14\n\tRC = 23007");
            ErrorLog.logError("OfflineCard", "4007", varException, objFrameworkOrder.getMerchantNumber(), objFrameworkOrder.getOrderNumber());
            throw new ETillAbortOperation((short) 14, (short) 23007);
        } finally {
            // The statement is also closed when the key is missing or the SQL fails. A failure to
            // close it is not rethrown, so it never hides the result.
            try {
                if (varStatement != null) varStatement.close();
            } catch (SQLException varException) {
            }
        }

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.updateRecord()");
    }

    /**
     Deletes the order's record.
     <p>
     Deletes the relevant attributes of the order in the OFFLINECARDORDER table.
     @param argConnection       Framework JDBCConnection.
     @exception ETillAbortOperation
     Failed to delete record for order.
     */

    public void deleteRecord(Connection argConnection) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.deleteRecord()");

        PreparedStatement varStatement = null;

        try {

            // create DELETE string

            String varDelete = new StringBuffer(" DELETE FROM ").append(ETillArchive.geteTillDatabaseOwner()).append(".").append("OFFLINECARDORDER").append(" WHERE ").append("MerchantNumber").append(" = ? AND ").append("OrderNumber").append(" = ?").toString();
            if (Trace.isAnyoneTracing()) Trace.traceDatabaseWrite("OfflineCard", new StringBuffer("\n").append(varDelete).append("\n").append("MerchantNumber").append(" = ").append(objFrameworkOrder.getMerchantName()).append("\n").append("OrderNumber").append(" = ").append(objFrameworkOrder.getOrderNumber()).append("\n").toString());
            varStatement = argConnection.prepareStatement(varDelete);

            // create parameters to go with DELETE

            varStatement.clearParameters();
            ETillArchive.addString(objFrameworkOrder.getMerchantName(), varStatement, 1);
            ETillArchive.addString(objFrameworkOrder.getOrderNumber(), varStatement, 2);

            // execute delete

            varStatement.executeUpdate();
            varStatement.close();
        } catch (SQLException varException) {
            // A delete failure is logged as 4009 and returned as 14/23009.
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder SQLException caught.\n\tPRC = 14\n\tRC = 23009");
            ErrorLog.logError("OfflineCard", "4009", varException, objFrameworkOrder.getMerchantName(), objFrameworkOrder.getOrderNumber());
            throw new ETillAbortOperation((short) 14, (short) 23009);
        } finally {
            // The statement is also closed when the SQL fails. A failure to close it is not
            // rethrown, so it never hides the result.
            try {
                if (varStatement != null) varStatement.close();
            } catch (SQLException varException) {
            }
        }

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.deleteRecord()");
    }

    /**
     ReceivePayment is not supported by this cassette; the request is always rejected.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     The order is not in ORDER_RESET state, or the request is not supported.
     */

    public void receivePayment(ReceivePaymentRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.receivePayment()");

        // check state

        if (objFrameworkOrder.getCurrentState() != ORDER_RESET) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCardOrder ReceivePayment was requested but the order is not in ORDER_RESET state.\n\tPRC    = 11\n\tRC    = 204\n\tState  = ").append(objFrameworkOrder.getCurrentState()).toString());
            throw new ETillAbortOperation((short) 11, (short) 204);
        }

        // receive payment is not supported
        if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder ReceivePayment is not supported.\n\tPRC = 55\n\tRC = 0");
        // This always throws, so there is no normal exit and no exit trace.
        throw new ETillAbortOperation((short) 55, (short) 0);
    }

    /**
     Creates the order and, if requested, approves the initial payment.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     Processing could not be completed.
     */

    public void acceptPayment(AcceptPaymentRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.acceptPayment()");

        // check state

        if (objFrameworkOrder.getCurrentState() != ORDER_RESET) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCardOrder AcceptPayment was requested but the order is not in ORDER_RESET state.\n\tPRC    = 11\n\tRC    = 204\n\tState  = ").append(objFrameworkOrder.getCurrentState()).toString());
            throw new ETillAbortOperation((short) 11, (short) 204);
        }

        // mark the order refundable and queue it for creation

        objFrameworkOrder.setCurrentState(ORDER_REFUNDABLE);
        // The brand is recorded as the framework order's cardholder ID.
        objFrameworkOrder.setCardholderID(objBrand);
        // The order is queued for creation at the thread's commit point; nothing is written to the
        // database here.
        Supervisor.getThreadCommitPoint().addToCreateList(objFrameworkOrder);

        // assume good return status for now

        argResponse.setReturnCodes((short) 0, (short) 0);

        // approve the initial payment only if the request asks for it

        if (argRequest.getApproveFlag()) {

            // apply approve payment (create/execute automatic payment)

            Amount varAmount = new Amount(objFrameworkOrder.getAmount().getCurrency(), objFrameworkOrder.getInitialPaymentAmount(), objFrameworkOrder.getAmount().getAmountExp10());
            // The payment is built from this request's protocol data and the order's initial
            // payment number.
            Payment varFrameworkPayment = Supervisor.createPayment(objFrameworkOrder, objFrameworkOrder.getInitialPaymentNumber(), varAmount, argRequest.getProtocolData());

            // The fourth argument is passed as true, and the deposit flag and batch number are
            // taken from the accept request.
            ApproveRequest varApproveRequest = new ApproveRequest(argRequest.getConnection(), varFrameworkPayment, varAmount, true, argRequest.getDepositFlag(), argRequest.getBatchNumber(), argRequest.getFrameworkKeywords(), argRequest.getProtocolData());
            approve(varApproveRequest, argResponse);
        }

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.acceptPayment()");
    }

    /**
     Approval request for an order.
     Passes the approval request to the cassette payment.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     Processing could not be completed.
     */

    public void approve(ApproveRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.approve()");

        // check state

        if ((objFrameworkOrder.getCurrentState() != ORDER_ORDERED) && (objFrameworkOrder.getCurrentState() != ORDER_REFUNDABLE)) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCardOrder Approve was requested but the order is not in ORDER_ORDERED or ORDER_REFUNDABLE state.\n\tPRC    = 11\n\tRC    = 204\n\tState  = ").append(objFrameworkOrder.getCurrentState()).toString());
            throw new ETillAbortOperation((short) 11, (short) 204);
        }

        // extract cassette payment

        Payment varFrameworkPayment = (Payment) ((PaymentTransactionRequest) argRequest).getTransaction();
        // The casts assume the request's transaction is a Payment whose cassette transaction is an
        // OfflineCardPayment. Any other type raises ClassCastException.
        OfflineCardPayment varCassettePayment = (OfflineCardPayment) ((Transaction) varFrameworkPayment).getCassetteTransaction();

        // call cassette payment
        varCassettePayment.approve(argRequest, argResponse);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.approve()");
    }

    /**
     Approval reversal request for an order.
     Passes the approval reversal request to the cassette payment.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     Processing could not be completed.
     */

    public void approveReversal(ApproveReversalRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.approveReversal()");

        // check state

        if ((objFrameworkOrder.getCurrentState() != ORDER_ORDERED) && (objFrameworkOrder.getCurrentState() != ORDER_REFUNDABLE)) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCardOrder ApproveReversal was requested but the order is not in ORDER_ORDERED or ORDER_REFUNDABLE state.\n\tPRC    = 11\n\tRC    = 204\n\tState  = ").append(objFrameworkOrder.getCurrentState()).toString());
            throw new ETillAbortOperation((short) 11, (short) 204);
        }

        // extract cassette payment
        Payment varFrameworkPayment = (Payment) ((PaymentTransactionRequest) argRequest).getTransaction();
        OfflineCardPayment varCassettePayment = (OfflineCardPayment) ((Transaction) varFrameworkPayment).getCassetteTransaction();

        // call cassette payment
        varCassettePayment.approveReversal(argRequest, argResponse);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.approveReversal()");
    }

    /**
     Deposit request for an order.
     Passes the deposit request to the cassette payment.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     Processing could not be completed.
     */

    public void deposit(DepositRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.deposit()");

        // check state

        if ((objFrameworkOrder.getCurrentState() != ORDER_ORDERED) && (objFrameworkOrder.getCurrentState() != ORDER_REFUNDABLE)) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCardOrder Deposit was requested but the order is not in ORDER_ORDERED or ORDER_REFUNDABLE state.\n\tPRC    = 11\n\tRC    = 204\n\tState  = ").append(objFrameworkOrder.getCurrentState()).toString());
            throw new ETillAbortOperation((short) 11, (short) 204);
        }

        // extract cassette payment

        Payment varFrameworkPayment = (Payment) ((PaymentTransactionRequest) argRequest).getTransaction();
        OfflineCardPayment varCassettePayment = (OfflineCardPayment) ((Transaction) varFrameworkPayment).getCassetteTransaction();

        // call cassette payment

        varCassettePayment.deposit(argRequest, argResponse);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.deposit()");
    }

    /**
     Deposit reversal request for an order.
     Passes the deposit reversal request to the cassette payment.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     Processing could not be completed.
     */

    public void depositReversal(DepositReversalRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.depositReversal()");

        // check state

        if ((objFrameworkOrder.getCurrentState() != ORDER_ORDERED) && (objFrameworkOrder.getCurrentState() != ORDER_REFUNDABLE)) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCardOrder DepositReversal was requested but the order is not in ORDER_ORDERED or ORDER_REFUNDABLE state.\n\tPRC    = 11\n\tRC    = 204\n\tState  = ").append(objFrameworkOrder.getCurrentState()).toString());
            throw new ETillAbortOperation((short) 11, (short) 204);
        }

        // extract cassette payment

        Payment varFrameworkPayment = (Payment) ((PaymentTransactionRequest) argRequest).getTransaction();
        OfflineCardPayment varCassettePayment = (OfflineCardPayment) ((Transaction) varFrameworkPayment).getCassetteTransaction();

        // call cassette payment

        varCassettePayment.depositReversal(argRequest, argResponse);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.depositReversal()");
    }

    /**
     A refund is applied to the order's payment.
     Passes the refund request to the cassette credit.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     Processing could not be completed.
     */

    public void refund(RefundRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.refund()");

        // check state

        if (objFrameworkOrder.getCurrentState() != ORDER_REFUNDABLE) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCardOrder Refund was requested but the order is not in ORDER_REFUNDABLE state.\n\tPRC    = 11\n\tRC    = 204\n\tState  = ").append(objFrameworkOrder.getCurrentState()).toString());
            throw new ETillAbortOperation((short) 11, (short) 204);
        }

        // extract cassette credit

        Credit varFrameworkCredit = (Credit) ((PaymentTransactionRequest) argRequest).getTransaction();
        // This assumes the transaction is a Credit carrying an OfflineCardCredit.
        OfflineCardCredit varCassetteCredit = (OfflineCardCredit) ((Transaction) varFrameworkCredit).getCassetteTransaction();

        // call cassette credit

        varCassetteCredit.refund(argRequest, argResponse);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.refund()");
    }

    /**
     A refund is reversed from the order's payment.
     Passes the refund reversal request to the cassette credit.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     Processing could not be completed.
     */

    public void refundReversal(RefundReversalRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.refundReversal()");

        // check state

        if (objFrameworkOrder.getCurrentState() != ORDER_REFUNDABLE) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCardOrder RefundReversal was requested but the order is not in ORDER_REFUNDABLE state.\n\tPRC    = 11\n\tRC    = 204\n\tState  = ").append(objFrameworkOrder.getCurrentState()).toString());
            throw new ETillAbortOperation((short) 11, (short) 204);
        }

        // extract cassette credit

        Credit varFrameworkCredit = (Credit) ((PaymentTransactionRequest) argRequest).getTransaction();
        OfflineCardCredit varCassetteCredit = (OfflineCardCredit) ((Transaction) varFrameworkCredit).getCassetteTransaction();

        // call cassette credit

        varCassetteCredit.refundReversal(argRequest, argResponse);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.refundReversal()");
    }

    /**
     Closes this order.  It is closed if at least one payment or credit
     is closed and no transaction on the order is still active.
     The order is pruned if the request asks for deletion.
     @param argRequest          The API query.
     @param argResponse         Collects return codes.
     @exception ETillAbortOperation Processing could not be completed
     because of API usage error.
     */

    public void closeOrder(CloseOrderRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.closeOrder()");

        // check state

        if ((objFrameworkOrder.getCurrentState() != ORDER_ORDERED) && (objFrameworkOrder.getCurrentState() != ORDER_REFUNDABLE) && (objFrameworkOrder.getCurrentState() != ORDER_CLOSED) && (!isCloseOrderAllowed())) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCardOrder CloseOrder was requested but the order is not in ORDER_ORDERED, ORDER_REFUNDABLE, or ORDER_CLOSED state.\n\tPRC    = 11\n\tRC    = 204\n\tState  = ").append(objFrameworkOrder.getCurrentState()).toString());
            throw new ETillAbortOperation((short) 11, (short) 204);
        }

        // further to the above check, there has to be some closed payments/credits on the order
        // and no transaction may still be active.

        if (!isCloseOrderAllowed()) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder  CloseOrder was requested but there are either no payments/credits associated with the order or the payments/credits are not in CLOSED state.\n\tPRC    = 11\n\tRC     = 204");
            throw new ETillAbortOperation((short) 11, (short) 204);
        }

        // The state is set before pruning or queueing, so both paths see the order as closed (6).
        objFrameworkOrder.setCurrentState(ORDER_CLOSED);

        // prune if needed

        if (argRequest.getDeleteOrder()) {
            Supervisor.pruneOrder(objFrameworkOrder);
        } else {
            Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkOrder);
        }

        // set success return codes

        argResponse.setReturnCodes((short) 0, (short) 0);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.closeOrder()");
    }

    /**
     Determines if it is allowable to close this order.
     <p>
     Allowed if at least one payment or credit is closed and no
     transaction on the order is still active.
     @return                boolean TRUE if close is allowed.
     */

    private boolean isCloseOrderAllowed() {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.isCloseOrderAllowed()");

        boolean varResult = false;

        int varClosedPayments = 0;
        int varClosedCredits = 0;
        int varActivePayments = 0;
        int varActiveCredits = 0;

        // go through payment list

        Enumeration varFrameworkPaymentList = objFrameworkOrder.allPayments();
        while (varFrameworkPaymentList.hasMoreElements()) {

            // count closed payments and payments that are still active

            Payment varFrameworkPayment = (Payment) varFrameworkPaymentList.nextElement();
            // For payments, state 3 counts as closed and states 1 and 2 as still active; for
            // credits, below, state 2 counts as closed and state 1 as still active.
            if (((Transaction) varFrameworkPayment).getCurrentState() == PAYMENT_CLOSED) {
                varClosedPayments++;
            } else if ((((Transaction) varFrameworkPayment).getCurrentState() == PAYMENT_APPROVED) || (((Transaction) varFrameworkPayment).getCurrentState() == PAYMENT_DEPOSITED)) {
                varActivePayments++;
            }
        }

        // go through credit list

        Enumeration varFrameworkCreditList = objFrameworkOrder.allCredits();
        while (varFrameworkCreditList.hasMoreElements()) {

            // count closed credits and credits that are still active

            Credit varFrameworkCredit = (Credit) varFrameworkCreditList.nextElement();
            if (((Transaction) varFrameworkCredit).getCurrentState() == CREDIT_CLOSED) {
                varClosedCredits++;
            } else if (((Transaction) varFrameworkCredit).getCurrentState() == CREDIT_REFUNDED) {
                varActiveCredits++;
            }
        }

        // done with counting

        if ((varClosedPayments + varClosedCredits) > 0) {
            if ((varActivePayments + varActiveCredits) == 0) {
                varResult = true;
            }
        }

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.isCloseOrderAllowed()");
        return varResult;
    }

    /**
     Checks the states of all payments and credits for this order.
     <p>
     @return                boolean TRUE if none of the order's payments
     or credits is still active.
     */

    private boolean areAllTransactionsInactive() {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.areAllTransactionsInactive()");

        boolean varResult = false;

        int varActivePayments = 0;
        int varActiveCredits = 0;

        // go through payment list

        Enumeration varFrameworkPaymentList = objFrameworkOrder.allPayments();
        while (varFrameworkPaymentList.hasMoreElements()) {

            // count payments that are still active

            Payment varFrameworkPayment = (Payment) varFrameworkPaymentList.nextElement();
            // For payments, states 0, 4, 5 and 7 are not counted as active; any other state counts
            // as active.
            if ((((Transaction) varFrameworkPayment).getCurrentState() != PAYMENT_VOID) && (((Transaction) varFrameworkPayment).getCurrentState() != PAYMENT_DECLINED) && (((Transaction) varFrameworkPayment).getCurrentState() != PAYMENT_EXPIRED) && (((Transaction) varFrameworkPayment).getCurrentState() != PAYMENT_REQUESTED)) {
                varActivePayments++;
            }
        }

        // go through credit list

        Enumeration varFrameworkCreditList = objFrameworkOrder.allCredits();
        while (varFrameworkCreditList.hasMoreElements()) {

            // count credits that are still active

            Credit varFrameworkCredit = (Credit) varFrameworkCreditList.nextElement();
            // For credits, states 0, 3 and 4 are not counted as active.
            if ((((Transaction) varFrameworkCredit).getCurrentState() != CREDIT_VOID) && (((Transaction) varFrameworkCredit).getCurrentState() != CREDIT_DECLINED) && (((Transaction) varFrameworkCredit).getCurrentState() != CREDIT_REQUESTED)) {
                varActiveCredits++;
            }
        }

        // done with counting

        if ((varActivePayments + varActiveCredits) == 0) {
            varResult = true;
        }

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.areAllTransactionsInactive()");
        return varResult;
    }

    /**
     Cancels this order.   The order is canceled if no payment or credit
     is still active, and pruned if the request asks for deletion.
     @param argRequest          The API query.
     @param argResponse         Collects return codes.
     @exception ETillAbortOperation Processing could not be completed
     because of API usage error.
     */

    public void cancelOrder(CancelOrderRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.cancelOrder()");

        // check state

        if ((objFrameworkOrder.getCurrentState() != ORDER_ORDERED) && (objFrameworkOrder.getCurrentState() != ORDER_REFUNDABLE) && (objFrameworkOrder.getCurrentState() != ORDER_CANCELED) && (!isCancelOrderAllowed())) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCardOrder CancelOrder was requested but the order is not in ORDER_ORDERED, ORDER_REFUNDABLE, or ORDER_CANCELED state.\n\tPRC    = 11\n\tRC     = 204\n\tState  = ").append(objFrameworkOrder.getCurrentState()).toString());
            throw new ETillAbortOperation((short) 11, (short) 204);
        }

        // further to the above check, no payment or credit on the order may still be active.

        if (!isCancelOrderAllowed()) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", "OfflineCardOrder CancelOrder was requested but there are either no payments/credits associated with the order or the payments/credits are not in CLOSED state.\n\tPRC    = 11\n\tRC     = 204");
            throw new ETillAbortOperation((short) 11, (short) 204);
        }

        // Cancel sets state 5 and then either prunes the order or queues it for update, the same
        // pattern as closeOrder.
        objFrameworkOrder.setCurrentState(ORDER_CANCELED);

        // prune if needed

        if (argRequest.getDeleteOrder()) {
            Supervisor.pruneOrder(objFrameworkOrder);
        } else {
            Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkOrder);
        }

        // set success return codes

        argResponse.setReturnCodes((short) 0, (short) 0);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.cancelOrder()");
    }

    /**
     Determines if it is allowable to cancel this order.
     <p>
     Allowed when no transaction on the order is still active.
     @return                boolean TRUE if cancel is allowed.
     */

    private boolean isCancelOrderAllowed() {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.isCancelOrderAllowed()");
        // Cancel depends only on the active-transaction count; no closed payment or credit is
        // required.
        boolean varResult = areAllTransactionsInactive();
        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.isCancelOrderAllowed()");
        return varResult;
    }

    /**
     The cassette order is notified by its own cassette payments
     that the payment is being closed.
     If the order is in ORDER_ORDERED state it is changed to ORDER_REFUNDABLE.
     @param argFrameworkPayment The related framework payment.
     */

    public void closePayment(Payment argFrameworkPayment) {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.closePayment()");

        // order has to be in ORDERED/REFUNDABLE/CLOSED state.

        if ((objFrameworkOrder.getCurrentState() != ORDER_ORDERED) && (objFrameworkOrder.getCurrentState() != ORDER_REFUNDABLE) && (objFrameworkOrder.getCurrentState() != ORDER_CLOSED)) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCardOrder ClosePayment was requested but the order is not in ORDER_ORDERED, ORDER_REFUNDABLE, or ORDER_CLOSED state.\n\tPRC    = 11\n\tRC    = 204\n\tState  = ").append(objFrameworkOrder.getCurrentState()).toString());
            Vector varVector = new Vector();
            varVector.addElement(objFrameworkOrder.getMerchantName());
            varVector.addElement(((Transaction) argFrameworkPayment).getBatchNumber());
            varVector.addElement(objFrameworkOrder.getOrderNumber());
            varVector.addElement(((Transaction) argFrameworkPayment).getTransactionNumber());
            varVector.addElement(Integer.toString(objFrameworkOrder.getCurrentState()));
            ErrorLog.log("OfflineCard", "4010", varVector);
            throw new ETillCassetteException(ErrorLog.lookupMessage("OfflineCard", "4010", varVector));
        }

        // call payment close method

        OfflineCardPayment varCassettePayment = (OfflineCardPayment) ((Transaction) argFrameworkPayment).getCassetteTransaction();
        // The payment is closed before the order state changes. An exception from the payment
        // leaves the order state untouched.
        varCassettePayment.closePayment();

        // order will be in refundable state at this point

        if (objFrameworkOrder.getCurrentState() == ORDER_ORDERED) {
            objFrameworkOrder.setCurrentState(ORDER_REFUNDABLE);
            Supervisor.getThreadCommitPoint().addToUpdateList(objFrameworkOrder);
        }

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.closePayment()");
    }

    /**
     The cassette order is notified by its own cassette credits
     that the credit is being closed.  The order state is not changed.
     @param argFrameworkCredit The related framework credit.
     */

    public void closeCredit(Credit argFrameworkCredit) {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.closeCredit()");

        // order has to be in REFUNDABLE or CLOSED state

        if ((objFrameworkOrder.getCurrentState() != ORDER_REFUNDABLE) && (objFrameworkOrder.getCurrentState() != ORDER_CLOSED)) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCardOrder CloseCredit was requested but the order is not in ORDER_REFUNDABLE or ORDER_CLOSED state.\n\tPRC    = 11\n\tRC    = 204\n\tState  = ").append(objFrameworkOrder.getCurrentState()).toString());
            Vector varVector = new Vector();
            varVector.addElement(objFrameworkOrder.getMerchantName());
            varVector.addElement(((Transaction) argFrameworkCredit).getBatchNumber());
            varVector.addElement(objFrameworkOrder.getOrderNumber());
            varVector.addElement(((Transaction) argFrameworkCredit).getTransactionNumber());
            varVector.addElement(Integer.toString(objFrameworkOrder.getCurrentState()));
            ErrorLog.log("OfflineCard", "4011", varVector);
            throw new ETillCassetteException(ErrorLog.lookupMessage("OfflineCard", "4011", varVector));
        }

        // call credit close method

        OfflineCardCredit varCassetteCredit = (OfflineCardCredit) ((Transaction) argFrameworkCredit).getCassetteTransaction();
        // The order state is left as it is after a credit closes.
        varCassetteCredit.closeCredit();

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.closeCredit()");
    }

    /**
     Expiration request for an order.
     Sends the expiration request to cassette payment.
     @param argRequest          The API query.
     @param argResponse         The API response.
     @exception ETillAbortOperation
     Processing could not be completed.
     */

    public void approvalExpiration(ApprovalExpirationRequest argRequest, APIResponse argResponse) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("OfflineCard", "OfflineCardOrder.approvalExpiration()");

        // check state

        if ((objFrameworkOrder.getCurrentState() != ORDER_ORDERED) && (objFrameworkOrder.getCurrentState() != ORDER_REFUNDABLE)) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("OfflineCard", new StringBuffer("OfflineCardOrder ApprovalExpiration was requested but the order is not in ORDER_ORDERED or ORDER_REFUNDABLE state.\n\tPRC    = 11\n\tRC    = 204\n\tState  = ").append(objFrameworkOrder.getCurrentState()).toString());
            throw new ETillAbortOperation((short) 11, (short) 204);
        }

        // extract cassette payment

        Payment varFrameworkPayment = argRequest.getPayment();
        OfflineCardPayment varCassettePayment = (OfflineCardPayment) ((Transaction) varFrameworkPayment).getCassetteTransaction();

        // call cassette payment

        varCassettePayment.approvalExpiration(argRequest, argResponse);

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("OfflineCard", "OfflineCardOrder.approvalExpiration()");
    }

    /**
     Gets the account assigned to the order.
     @return                Framework account.
     */

    public OfflineCardAccount getAccount() {
        return objAccount;
    }

    /**
     Gets the number of the account assigned to the order.
     @return                Account number.
     */

    public String getAccountNumber() {
        // This delegates to accountNumber(), so it fails if no account is assigned.
        return accountNumber();
    }

    /**
     Gets the amount approved of the order.
     @return                Amount approved.
     */

    public int getAmount() {
        return objAmount;
    }

    /**
     Gets the PAN of the order.
     @return                PAN .
     */

    public String getPan() {
        return objPan;
    }

    /**
     Gets the PAN obscured with * for the order.
     @return                Obscure PAN .
     */

    public String getObscurePan() {
        // A null PAN makes the StringBuffer constructor throw NullPointerException.
        StringBuffer varBuffer = new StringBuffer(getPan());
        int varBegIndex = 0;
        // For a 16-digit PAN the end index is 11, so indexes 0 to 11 become * and the last four
        // stay visible. A PAN of length 4 or less gives an end index below 0, and nothing is
        // masked.
        int varEndIndex = (varBuffer.length() - 5);
        // Set PAN to * from index 0 to the 5th last digit; only the last four digits remain visible.
        for (int varIndex = varBegIndex; varIndex <= varEndIndex; varIndex++) {
            varBuffer.setCharAt(varIndex, '*');
        }
        return varBuffer.toString();
    }

    /**
     Gets the BRAND of the order.
     @return                BRAND .
     */

    public String getBrand() {
        return objBrand;
    }

    /**
     Gets the EXPIRY of the order.
     @return                EXPIRY .
     */

    public String getExpiry() {
        return objExpiry;
    }

    /**
     Gets the STREETADDRESS of the order.
     @return                STREETADDRESS .
     */

    public String getStreetAddress() {
        return objStreetAddress;
    }

    /**
     Gets the CITY of the order.
     @return                CITY .
     */

    public String getCity() {
        return objCity;
    }

    /**
     Gets the STATEPROVINCE of the order.
     @return                STATEPROVINCE .
     */

    public String getStateProvince() {
        return objStateProvince;
    }

    /**
     Gets the COUNTRY of the order.
     @return                COUNTRY .
     */

    public String getCountry() {
        return objCountry;
    }

    /**
     Gets the POSTALCODE of the order.
     @return                POSTALCODE .
     */

    public String getPostalCode() {
        return objPostalCode;
    }

    /**
     Gets the CARDHOLDER of the order.
     @return                CARDHOLDER .
     */

    public String getCardHolder() {
        return objCardHolder;
    }

    /**
     Gets the payment authorization code associated with this order.
     @return                Source payment authorization code.
     */

    public String getAuthCode() {
        return payAuthCode;
    }

    /**
     Gets the payment decline code associated with this order.
     @return                Source payment decline code.
     */

    public String getDeclineReason() {
        return payReason;
    }

    /**
     Gets the payment AVS code associated with this order.
     @return                Source payment AVS code.
     */

    public String getAVSCode() {
        return payAVSCode;
    }

    /**
     Assigns the order to the merchant's account with the given number,
     looked up with <code>OfflineCardAccount.retrieveAccountByNumber</code>.
     @param argMerchant         Merchant involved.
     @param argAccountNumber    Associated account number.
     */

    public void setAccount(String argMerchant, String argAccountNumber) {
        // The account is looked up by merchant and account number. A failed lookup leaves
        // objAccount null.
        objAccount = OfflineCardAccount.retrieveAccountByNumber(argMerchant, argAccountNumber);
    }

    /**
     Sets the amount of the order.
     @param argAmount The amount approved of this order.
     */

    public void setAmount(int argAmount) {
        objAmount = argAmount;
    }

    /**
     Sets the PAN of the order.
     @param argPan The PAN of this order.
     */

    public void setPan(String argPan) {
        objPan = argPan;
    }

    /**
     Sets the BRAND of the order.
     @param argBrand The BRAND of this order.
     */

    public void setBrand(String argBrand) {
        objBrand = argBrand;
    }

    /**
     Sets the EXPIRY of the order.
     @param argExpiry The EXPIRY of this order.
     */

    public void setExpiry(String argExpiry) {
        objExpiry = argExpiry;
    }

    /**
     Sets the STREETADDRESS of the order.
     @param argStreetAddress The STREETADDRESS of this order.
     */

    public void setStreetAddress(String argStreetAddress) {
        objStreetAddress = argStreetAddress;
    }

    /**
     Sets the POSTALCODE of the order.
     @param argPostalCode The POSTALCODE of this order.
     */

    public void setPostalCode(String argPostalCode) {
        objPostalCode = argPostalCode;
    }

    /**
     Sets the CITY of the order.
     @param argCity The CITY of this order.
     */

    public void setCity(String argCity) {
        objCity = argCity;
    }

    /**
     Sets the STATEPROVINCE of the order.
     @param argStateProvince The STATEPROVINCE of this order.
     */

    public void setStateProvince(String argStateProvince) {
        objStateProvince = argStateProvince;
    }

    /**
     Sets the COUNTRY of the order.
     @param argCountry The COUNTRY of this order.
     */

    public void setCountry(String argCountry) {
        objCountry = argCountry;
    }

    /**
     Sets the CARDHOLDER of the order.
     @param argCardHolder The CARDHOLDER of this order.
     */

    public void setCardHolder(String argCardHolder) {
        objCardHolder = argCardHolder;
    }

}
