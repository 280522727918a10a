/*
 * Adds offline-card data from the cassette's own database views to the framework's query results
 * for orders, payments, credits, batches and accounts. query picks one nested query class by the
 * request's runtime type. That class's constructor wraps the request and calls the inherited
 * query(), and its processQueryResults turns each result row into an info object stored in a
 * Hashtable keyed by merchant and object numbers. combine then walks the framework's Vector,
 * rebuilds an equal key from each framework object, and on a hit attaches a
 * CassetteExtensionObject built from the stored row. Order rows also decrypt card fields and mask
 * them unless sensitive data was requested; account rows load their brands with a second query and
 * export one config object per brand.
 */
package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.admin.KeyAdmin;
import com.ibm.etill.framework.admin.PSCassetteUtil;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.query.CassetteConfigObject;
import com.ibm.etill.framework.cassette.query.CassetteExtensionObject;
import com.ibm.etill.framework.cassette.query.CassetteProperty;
import com.ibm.etill.framework.cassette.query.CassetteQuery;
import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.BatchKey;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.OrderKey;
import com.ibm.etill.framework.supervisor.AccountKey;
import com.ibm.etill.framework.supervisor.AdminObjectKey;
import com.ibm.etill.framework.supervisor.CreditKey;
import com.ibm.etill.framework.supervisor.PaymentKey;
import com.ibm.etill.framework.xdm.AccountQueryRequest;
import com.ibm.etill.framework.xdm.BatchQueryRequest;
import com.ibm.etill.framework.xdm.CreditQueryRequest;
import com.ibm.etill.framework.xdm.OrderQueryRequest;
import com.ibm.etill.framework.xdm.PSServerAccount;
import com.ibm.etill.framework.xdm.PSServerAdminObject;
import com.ibm.etill.framework.xdm.PSServerBatch;
import com.ibm.etill.framework.xdm.PSServerCredit;
import com.ibm.etill.framework.xdm.PSServerOrder;
import com.ibm.etill.framework.xdm.PSServerPayment;
import com.ibm.etill.framework.xdm.PaymentQueryRequest;
import com.ibm.etill.framework.xdm.QueryRequest;
import com.ibm.etill.framework.xdm.QueryResponse;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** This is the query external cassette class.
*/

public final class OfflineCardCassetteQuery extends CassetteQuery implements OfflineCardConstants {
    private static final String COPYRIGHT =
        " Licensed Materials - Property of Acme " +
        "(c) Copyright Acme Holdings 1997, 2001. "+
        " All Rights Reserved. "+
        "  US Government Users Restricted Rights - "+
        "Use, duplication or "+
        " disclosure restricted by GSA ADP Schedule "+
        "Contract with Acme Holdings.";

    private static String stars = "****************************************";
/** Creates an <CODE>OfflineCardCassetteQuery</CODE> object. 
*/ 
    
    public OfflineCardCassetteQuery()
    {
        // The name passed to the superclass is the same string used as the trace component in
        // every trace call here and returned by BrandInfo.getPaymentType.
        super("OfflineCard");

        // Every trace call in this file sits behind isAnyoneTracing, so nothing is sent to Trace
        // while no one is tracing.
        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassetteQuery.OfflineCardCassetteQuery()");
        }

        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("OfflineCard", "OfflineCardCassetteQuery.OfflineCardCassetteQuery()");
        }
    }

    /* 
     * @param argRequest A query request subtype class implementation.
     *
     * @param argFrameworkObjects Currently matching <CODE>FrameworkObject</CODE> objects
     */ 

    public void query(QueryRequest argRequest, Vector argFrameworkObjects) throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionEntry("OfflineCard", "OfflineCardCassetteQuery.query()");
        }

        // Dispatch by the request's runtime type. A request of any other type matches no branch,
        // so argFrameworkObjects is returned untouched. Each nested query reads the database in
        // its constructor, so combine always runs after the rows are loaded.
        if (argRequest instanceof OrderQueryRequest) {
            // Here argFrameworkObjects must hold only PSServerOrder objects, because
            // OrderQuery.combine casts each element; any other element type raises
            // ClassCastException.
            OrderQuery varQuery = new OrderQuery(this, (OrderQueryRequest)argRequest);
            varQuery.combine(argFrameworkObjects);
        } else if (argRequest instanceof PaymentQueryRequest) {
            // Payment requests expect a Vector of PSServerPayment, which PaymentQuery.combine
            // casts to.
            PaymentQuery varQuery = new PaymentQuery(this, (PaymentQueryRequest)argRequest);
            varQuery.combine(argFrameworkObjects);
        } else if (argRequest instanceof CreditQueryRequest) {
            // Credit requests expect a Vector of PSServerCredit, which CreditQuery.combine casts
            // to.
            CreditQuery varQuery = new CreditQuery(this, (CreditQueryRequest)argRequest);
            varQuery.combine(argFrameworkObjects);
        } else if (argRequest instanceof BatchQueryRequest) {
            // Batch requests expect a Vector of PSServerBatch, which BatchQuery.combine casts to.
            BatchQuery varQuery = new BatchQuery(this, (BatchQueryRequest)argRequest);
            varQuery.combine(argFrameworkObjects);
        } else if (argRequest instanceof AccountQueryRequest) {
            // Account requests expect a Vector of PSServerAccount. AccountQuery also adds brand
            // config objects to each matching account.
            AccountQuery varQuery = new AccountQuery(this, (AccountQueryRequest)argRequest);
            varQuery.combine(argFrameworkObjects);
        }

        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("OfflineCard", "OfflineCardCassetteQuery.query()");
        }
    }

//**********************************************************************************************************
//    OrderQuery Inner Class
//**********************************************************************************************************

    public static final class OrderQuery extends QueryRequest
    {
        private static final String COPYRIGHT =
            " Licensed Materials - Property of Acme " +
            "(c) Copyright Acme Holdings 1997, 2001. "+
            " All Rights Reserved. "+
            "  US Government Users Restricted Rights - "+
            "Use, duplication or "+
            " disclosure restricted by GSA ADP Schedule "+
            "Contract with Acme Holdings.";

        /**
         * Order rows keyed by OrderKey (merchant name, order number). processQueryResults fills it
         * and combine only reads it.
         */
        private Hashtable objOrders;
        private final OfflineCardCassetteQuery objCassette;

        public OrderQuery(OfflineCardCassetteQuery query, OrderQueryRequest argRequest) throws ETillAbortOperation
        {
            super(argRequest);

            objCassette = query;
            objOrders = new Hashtable();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " OrderQuery.OrderQuery()");
            }

            // Both fields are set before query() is called, so any override that query() reaches,
            // such as processQueryResults, finds objOrders already created and not null.
            query();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " OrderQuery.OrderQuery()");
            }
        }

        /**
         * Every column is selected because OrderInfo reads its columns by name, not by position.
         */
        protected String selectStatement()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " OrderQuery.selectStatement()");
            }

            String varResult = null;
            varResult = "*";

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " OrderQuery.selectStatement()");
            }

            return varResult;
        }

        protected String tableName()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " OrderQuery.tableName()");
            }

            String varResult = null;
            // Qualifies the view with the database owner; for example, an owner of OWNER gives
            // OWNER.OfflcOrderView. The same pattern names the view in every query class here.
            varResult = new StringBuffer(String.valueOf(ETillArchive.geteTillDatabaseOwner())).append(".").append("OfflcOrderView").toString();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " OrderQuery.tableName()");
            }

            return varResult;
        }

        /**
         * Builds the FROM text. For order requests it is just the view. For payment or credit
         * requests it joins the view to a subquery that applies the original condition to the
         * payment or credit view.
         */
        protected String fromClause()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " OrderQuery.fromClause()");
            }

            String varResult = null;
            // Default for order requests and any request type not tested below: the plain
            // qualified view name.
            varResult = tableName();

            QueryRequest varOriginalRequest = getOriginalRequest();
            // Computed for every request, but only the payment and credit branches below use it.
            String varOriginalWhere = varOriginalRequest.whereCondition();
            // A null condition writes no WHERE into the subquery, so every transaction is read.
            if (varOriginalWhere == null) {
                varOriginalWhere = "";
            } else {
                varOriginalWhere = " WHERE " + varOriginalWhere;
            }

            // Example with owner OWNER and condition AMOUNT > 5: " (SELECT DISTINCT MERCHANTNAME,
            // ORDERNUMBER FROM ETPAYMENTVIEW WHERE AMOUNT > 5) M , OWNER.OfflcOrderView WHERE
            // OWNER.OfflcOrderView.MerchantName = M.MERCHANTNAME AND
            // OWNER.OfflcOrderView.OrderNumber = M.ORDERNUMBER". DISTINCT yields one subquery row
            // per order even when the order has several matching payments, so each order row is
            // joined once.
            if (varOriginalRequest instanceof PaymentQueryRequest) {
                varResult = new StringBuffer(" (SELECT DISTINCT ").append("MERCHANTNAME").append(", ")
                                .append("ORDERNUMBER").append(" FROM ")
                                .append("ETPAYMENTVIEW").append(varOriginalWhere)
                                .append(") M , ").append(tableName()).append(" WHERE ")
                                .append(tableName()).append(".").append("MerchantName").append(" = M.")
                                .append("MERCHANTNAME").append(" AND ")
                                .append(tableName()).append(".").append("OrderNumber").append(" = M.")
                                .append("ORDERNUMBER").toString();
            } else if (varOriginalRequest instanceof CreditQueryRequest) {
                // Same join as the payment branch, except the subquery reads ETCREDITVIEW, so
                // orders are chosen by which credits match the original condition.
                varResult = new StringBuffer(" (SELECT DISTINCT ").append("MERCHANTNAME").append(", ")
                                .append("ORDERNUMBER").append(" FROM ")
                                .append("ETCREDITVIEW").append(varOriginalWhere)
                                .append(") M , ").append(tableName()).append(" WHERE ")
                                .append(tableName()).append(".").append("MerchantName").append(" = M.")
                                .append("MERCHANTNAME").append(" AND ")
                                .append(tableName()).append(".").append("OrderNumber").append(" = M.")
                                .append("ORDERNUMBER").toString();
            }

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " OrderQuery.fromClause()");
            }

            return varResult;
        }

        /**
         * Returns the condition to apply against the order view, or null when there is none to
         * add.
         */
        public String whereCondition()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " OrderQuery.whereCondition()");
            }

            // For order requests the original condition is passed on unchanged, null included.
            QueryRequest varOriginalRequest = getOriginalRequest();
            String varResult = varOriginalRequest.whereCondition();

            // For payment and credit requests the original condition already sits inside
            // fromClause's subquery, where its columns refer to the payment or credit view. It is
            // therefore not returned again against the order view, and null is returned.
            if (varOriginalRequest instanceof PaymentQueryRequest) {
                varResult = null;
            } else if (varOriginalRequest instanceof CreditQueryRequest) {
                varResult = null;
            }

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " OrderQuery.whereCondition()");
            }

            return varResult;
        }

        /**
         * Loads every row into objOrders and returns how many entries the table holds, which is
         * the number of distinct keys, not the number of rows.
         */
        protected int processQueryResults(ResultSet argResultSet) throws ETillAbortOperation
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " OrderQuery.processQueryResults()");
            }

            try {
                // A later row whose key equals an earlier one replaces it through Hashtable.put.
                // For example, three rows where two share merchant and order give a return value
                // of 2.
                while (argResultSet.next()) {
                    // The original request's sensitive-data flag is passed to each OrderInfo,
                    // which uses it to decide whether PAN and expiry are masked.
                    OrderInfo varOrderInfo = new OrderInfo(argResultSet, getOriginalRequest().getShowSensitiveData());
                    objOrders.put(varOrderInfo.getKey(), varOrderInfo);
                }
            } catch (SQLException varException) {
                // On a read failure the error is traced and logged under id 7000, then an abort
                // with codes 14 and 26000 is thrown. The other query classes use 7001 to 7004 with
                // 26001 to 26004, so a log entry shows which query failed.
                if (Trace.isAnyoneTracing()) {
                    Trace.traceErrorOccurred("OfflineCard", "OrderQuery SQLException caught.\n\tPRC = 14\n\tRC = 26000");
                }

                ErrorLog.logError("OfflineCard", "7000", varException);
                throw new ETillAbortOperation((short) 14, (short) 26000);
            }

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " OrderQuery.processQueryResults()");
            }

            return objOrders.size();
        }

        /**
         * Attaches cassette data to each framework order that has a loaded row. It is called after
         * construction, when objOrders is already filled.
         */
        public void combine(Vector argFrameworkObjects)
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " OrderQuery.combine()");
            }

            for (Enumeration varOrderList = argFrameworkObjects.elements(); varOrderList.hasMoreElements(); ) {
                // Each element is cast to PSServerOrder, so a Vector holding any other type fails
                // here.
                PSServerOrder varFrameworkOrderInfo = (PSServerOrder)varOrderList.nextElement();
                // The key is rebuilt from the framework order's merchant and order numbers. It
                // finds a row only when OrderKey compares by value with the key OrderInfo.getKey
                // produced.
                OrderInfo varCassetteOrderInfo = (OrderInfo)objOrders.get(new OrderKey(varFrameworkOrderInfo.getMerchantNumber(), varFrameworkOrderInfo.getOrderNumber()));
                // Framework orders with no matching cassette row are skipped and keep no extension
                // object from this cassette.
                if (varCassetteOrderInfo != null) {
                    varCassetteOrderInfo.combine(varFrameworkOrderInfo);
                }
            }

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " OrderQuery.combine()");
            }
        }

    //**********************************************************************************************************
    //    OrderInfo Inner Class
    //**********************************************************************************************************

        public final class OrderInfo
        {
            private static final String COPYRIGHT =
                " Licensed Materials - Property of Acme " +
                "(c) Copyright Acme Holdings 1997, 2001. "+
                " All Rights Reserved. "+
                "  US Government Users Restricted Rights - "+
                "Use, duplication or "+
                " disclosure restricted by GSA ADP Schedule "+
                "Contract with Acme Holdings.";

            /**
             * Column values of one order row. After construction, objPan and objExpiry hold
             * decrypted values, masked values, or null when the row has no such column value.
             */
            private String objMerchant;
            private String objOrder;
            private String objAmountApproved;
            private String objAccountNumber;
            private String objPan;
            private String objExpiry;
            private String objBrand;
            private String objStreetAddress;
            private String objCity;
            private String objStateProvince;
            private String objCountry;
            private String objPostalCode;
            private String objCardHolder;

            public OrderInfo(ResultSet argResultSet, boolean argShowSensitiveData) throws SQLException
            {
                // All fields start null, so a card field that is not decrypted stays null.
                objMerchant = null;
                objOrder = null;
                objAmountApproved = null;
                objAccountNumber = null;
                objPan = null;
                objExpiry = null;
                objBrand = null;
                objStreetAddress = null;
                objCity = null;
                objStateProvince = null;
                objCountry = null;
                objPostalCode = null;
                objCardHolder = null;

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " OrderInfo.OrderInfo()");
                }

                // Merchant name and order number form the key returned by getKey.
                objMerchant = ETillArchive.readString(argResultSet, "MerchantName");
                objOrder = ETillArchive.readString(argResultSet, "OrderNumber");
                objAmountApproved = ETillArchive.readString(argResultSet, "AmountApproved");
                objAccountNumber = ETillArchive.readString(argResultSet, "AccountNumber");
                //
                //  Decrypt the PAN and expiration date
                //
                int[] varDecryptionKey = null;
                // Both card columns are read before any key work, so the decision below depends on
                // their null state.
                String varEncryptedPAN = ETillArchive.readString(argResultSet, "Pan");
                String varEncryptedExpiry = ETillArchive.readString(argResultSet, "Expiry");
                // The crypto key is fetched only when at least one card column is non-null. When
                // both are null, no KeyAdmin call is made and objPan and objExpiry stay null.
                if ((varEncryptedPAN != null) || (varEncryptedExpiry != null)) {
                    try {
                        // KeyAdmin is asked for the 3DES key registered under the cassette's name.
                        // A null answer ends construction with ETillInitException instead of
                        // continuing without a key.
                        KeyAdmin varKeyAdminInstance = KeyAdmin.obtainCryptoKey("OfflineCardCassette", "3DES");
                        if (varKeyAdminInstance == null) {
                            throw new ETillInitException("Exception occurred while " +
                                                    "attempting to obtain thre crypto key", 0);
                        }
                        // Only the second key from KeyAdmin is passed to the card-data routine,
                        // for both PAN and expiry.
                        varDecryptionKey = varKeyAdminInstance.getSecondKey();

                        if (varEncryptedPAN != null) {
                            // The stored PAN goes through PSCassetteUtil.method31 with that key
                            // and true. The result is trimmed before any masking, so surrounding
                            // spaces are gone before maskSensitiveData sees it.
                            objPan = PSCassetteUtil.method31(varEncryptedPAN, varDecryptionKey, true).trim();
                            // Masking applies only when the request did not ask for sensitive
                            // data. PAN masking passes 4 as a second argument, while expiry
                            // masking below uses the one-argument form.
                            if (!argShowSensitiveData) {
                                objPan = QueryResponse.maskSensitiveData(objPan, 4);
                            }
            			}
                        // Expiry follows the same steps as the PAN, with the same key, and is
                        // handled even when the PAN column was null.
                        if (varEncryptedExpiry != null) {
                            objExpiry = PSCassetteUtil.method31(varEncryptedExpiry, varDecryptionKey, true).trim();
                            if (!argShowSensitiveData) {
                                objExpiry = QueryResponse.maskSensitiveData(objExpiry);
                            }
            			}
                        
                    } catch (ETillAbortOperation varE) {
                        // An ETillAbortOperation from the key lookup or the card routine is
                        // replaced here by an ETillInitException, so callers see that type instead
                        // of the abort.
                        throw new ETillInitException("Exception occurred while " +
                                                "attempting to decrypt the PAN", 0);
                    }
                }
                // Address and card-holder columns are read with readUTF8String, while identifier
                // and card columns use readString.
                objBrand = ETillArchive.readString(argResultSet, "Brand");
                objStreetAddress = ETillArchive.readUTF8String(argResultSet, "StreetAddress");
                objCity = ETillArchive.readUTF8String(argResultSet, "City");
                objStateProvince = ETillArchive.readUTF8String(argResultSet, "StateProvince");
                objCountry = ETillArchive.readUTF8String(argResultSet, "Country");
                objPostalCode = ETillArchive.readUTF8String(argResultSet, "PostalCode");
                objCardHolder = ETillArchive.readUTF8String(argResultSet, "CardHolder");

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " OrderInfo.OrderInfo()");
                }
            }

            /**
             * Builds a new OrderKey from merchant name and order number on each call.
             * processQueryResults stores the row under it, and combine must build an equal key to
             * find the row again.
             */
            public OrderKey getKey()
            {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " OrderInfo.getKey()");
                }

                // The key order (merchant, then order) must match the order used when combine
                // builds its lookup key.
                OrderKey varOrderKey = new OrderKey(objMerchant, objOrder);

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " OrderInfo.getKey()");
                }

                return varOrderKey;
            }

            /**
             * Copies this row's values onto one framework order as a single extension object.
             */
            public void combine(PSServerOrder argFrameworkOrderInfo)
            {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " OrderInfo.combine()");
                }

                // One extension object per order, holding eleven properties. Merchant and order
                // number are left out because the framework order already carries them, as the
                // lookup in OrderQuery.combine shows.
                CassetteExtensionObject varOrderXml = new CassetteExtensionObject();

                // Null field values are passed to addProperty as they are, so an order with no
                // card data still gets Pan and Expiry entries with null values.
                varOrderXml.addProperty("AmountApproved", objAmountApproved, null);
                varOrderXml.addProperty("AccountNumber", objAccountNumber, null);
                varOrderXml.addProperty("Pan", objPan, null);
                varOrderXml.addProperty("Expiry", objExpiry, null);
                varOrderXml.addProperty("Brand", objBrand, null);
                varOrderXml.addProperty("StreetAddress", objStreetAddress, null);
                varOrderXml.addProperty("City", objCity, null);
                varOrderXml.addProperty("StateProvince", objStateProvince, null);
                varOrderXml.addProperty("Country", objCountry, null);
                varOrderXml.addProperty("PostalCode", objPostalCode, null);
                varOrderXml.addProperty("CardHolder", objCardHolder, null);

                argFrameworkOrderInfo.setCassetteExtensionObject(varOrderXml);

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " OrderInfo.combine()");
                }
            }
        }
    }

//**********************************************************************************************************
//    PaymentQuery Inner Class
//**********************************************************************************************************

    public static final class PaymentQuery extends QueryRequest
    {
        private static final String COPYRIGHT =
            " Licensed Materials - Property of Acme " +
            "(c) Copyright Acme Holdings 1997, 2001. "+
            " All Rights Reserved. "+
            "  US Government Users Restricted Rights - "+
            "Use, duplication or "+
            " disclosure restricted by GSA ADP Schedule "+
            "Contract with Acme Holdings.";

        /**
         * Payment rows keyed by PaymentKey (merchant name, order number, payment number), filled
         * by processQueryResults and read by combine.
         */
        private Hashtable objPayments;
        private final OfflineCardCassetteQuery objCassette;

        public PaymentQuery(OfflineCardCassetteQuery query, PaymentQueryRequest argRequest) throws ETillAbortOperation
        {
            super(argRequest);

            objCassette = query;
            objPayments = new Hashtable();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " PaymentQuery.PaymentQuery()");
            }

            // As in OrderQuery, the table exists before query() runs, so result handling can put
            // into it.
            query();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " PaymentQuery.PaymentQuery()");
            }
        }

        /**
         * All columns are selected because PaymentInfo reads its columns by name.
         */
        protected String selectStatement()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " PaymentQuery.selectStatement()");
            }

            String varResult = null;
            varResult = "*";

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " PaymentQuery.selectStatement()");
            }

            return varResult;
        }

        protected String tableName()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " PaymentQuery.tableName()");
            }

            String varResult = null;
            // Default view for payment rows, for example OWNER.OfflcPaymentView with owner OWNER.
            varResult = new StringBuffer(String.valueOf(ETillArchive.geteTillDatabaseOwner())).append(".").append("OfflcPaymentView").toString();

            QueryRequest varOriginalRequest = getOriginalRequest();

            // When the original request is a batch query, rows are read from OfflcPayBatView
            // instead of OfflcPaymentView, still qualified by the same owner.
            if (varOriginalRequest instanceof BatchQueryRequest) {
                varResult = new StringBuffer(String.valueOf(ETillArchive.geteTillDatabaseOwner())).append(".").append("OfflcPayBatView").toString();
            }

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " PaymentQuery.tableName()");
            }

            return varResult;
        }

        /**
         * FROM is just the chosen view name; unlike OrderQuery, no join or subquery is built.
         */
        protected String fromClause()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " PaymentQuery.fromClause()");
            }

            String varResult = null;
            // tableName already picked the view by request type, so fromClause adds nothing to it.
            varResult = tableName();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " PaymentQuery.fromClause()");
            }

            return varResult;
        }

        public String whereCondition()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " PaymentQuery.whereCondition()");
            }

            QueryRequest varOriginalRequest = getOriginalRequest();
            // The original request's condition is passed on unchanged, null included.
            String varResult = varOriginalRequest.whereCondition();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " PaymentQuery.whereCondition()");
            }

            return varResult;
        }

        /**
         * Same pattern as OrderQuery: one PaymentInfo per row, a duplicate key replaces the
         * earlier entry, and the distinct count is returned.
         */
        protected int processQueryResults(ResultSet argResultSet) throws ETillAbortOperation
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " PaymentQuery.processQueryResults()");
            }

            try {
                // Any SQLException from reading a column in PaymentInfo also lands in the catch
                // below, because the constructor declares it.
                while (argResultSet.next()) {
                    PaymentInfo varPaymentInfo = new PaymentInfo(argResultSet);
                    objPayments.put(varPaymentInfo.getKey(), varPaymentInfo);
                }
            } catch (SQLException varException) {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceErrorOccurred("OfflineCard", "PaymentQuery SQLException caught.\n\tPRC = 14\n\tRC = 26001");
                }

                ErrorLog.logError("OfflineCard", "7001", varException);
                // Payment failures log under 7001 and abort with codes 14 and 26001.
                throw new ETillAbortOperation((short) 14, (short) 26001);
            }

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " PaymentQuery.processQueryResults()");
            }

            return objPayments.size();
        }

        public void combine(Vector argFrameworkObjects)
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " PaymentQuery.combine()");
            }

            // Each element must be a PSServerPayment because of the cast. Payments matching no
            // loaded row get no extension from this cassette.
            for (Enumeration varPaymentList = argFrameworkObjects.elements(); varPaymentList.hasMoreElements();) {
                PSServerPayment varFrameworkPaymentInfo = (PSServerPayment)varPaymentList.nextElement();
                // The lookup key uses the framework payment's merchant, order and payment numbers
                // in the same order as PaymentInfo.getKey.
                PaymentInfo varCassettePaymentInfo = (PaymentInfo)objPayments.get(new PaymentKey(varFrameworkPaymentInfo.getMerchantNumber(), varFrameworkPaymentInfo.getOrderNumber(), varFrameworkPaymentInfo.getPaymentNumber()));
                if (varCassettePaymentInfo != null) {
                    varCassettePaymentInfo.combine(varFrameworkPaymentInfo);
                }
            }

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " PaymentQuery.combine()");
            }
        }

        //**********************************************************************************************************
        //    PaymentInfo Inner Class
        //**********************************************************************************************************

        public final class PaymentInfo
        {
            private static final String COPYRIGHT =
            " Licensed Materials - Property of Acme " +
            "(c) Copyright Acme Holdings 1997, 2001. "+
            " All Rights Reserved. "+
            "  US Government Users Restricted Rights - "+
            "Use, duplication or "+
            " disclosure restricted by GSA ADP Schedule "+
            "Contract with Acme Holdings.";

            /**
             * Three key columns plus the three values exported to the framework: approval code,
             * decline reason and AVS code.
             */
            private String objMerchant;
            private String objOrder;
            private String objPayment;
            private String objApproval;
            private String objReason;
            private String objAVSCode;

            public PaymentInfo(ResultSet argResultSet) throws SQLException
            {
                objMerchant = null;
                objOrder = null;
                objPayment = null;
                objApproval = null;
                objReason = null;
                objAVSCode = null;

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " PaymentInfo.PaymentInfo()");
                }

                // Reads six columns by name. A SQLException from any read leaves the constructor
                // and is turned into an abort by processQueryResults.
                objMerchant = ETillArchive.readString(argResultSet, "MerchantName");
                objOrder = ETillArchive.readString(argResultSet, "OrderNumber");
                objPayment = ETillArchive.readString(argResultSet, "PaymentNumber");
                objApproval = ETillArchive.readString(argResultSet, "AuthCode");
                objReason = ETillArchive.readString(argResultSet, "DeclineReason");
                objAVSCode = ETillArchive.readString(argResultSet, "AVSCode");

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " PaymentInfo.PaymentInfo()");
                }
            }

            /**
             * Returns a new PaymentKey of merchant, order and payment each call; equality with the
             * key built in combine decides whether the row is attached.
             */
            public PaymentKey getKey()
            {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " PaymentInfo.getKey()");
                }

                PaymentKey varPaymentKey = new PaymentKey(objMerchant, objOrder, objPayment);

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " PaymentInfo.getKey()");
                }

                return varPaymentKey;
            }

            /**
             * Builds the payment's extension object from the three non-key values and attaches it
             * to the framework payment.
             */
            public void combine(PSServerPayment argFrameworkPaymentInfo)
            {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " PaymentInfo.combine()");
                }

                CassetteExtensionObject varPaymentXml = new CassetteExtensionObject();

                // Only AuthCode, DeclineReason and AVSCode are exported. Null values are passed
                // through as they are.
                varPaymentXml.addProperty("AuthCode", objApproval, null);
                varPaymentXml.addProperty("DeclineReason", objReason, null);
                varPaymentXml.addProperty("AVSCode", objAVSCode, null);

                argFrameworkPaymentInfo.setCassetteExtensionObject(varPaymentXml);

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " PaymentInfo.combine()");
                }
            }
        }
    }

//**********************************************************************************************************
//    CreditQuery Inner Class
//**********************************************************************************************************

    public static final class CreditQuery extends QueryRequest
    {
        private static final String COPYRIGHT =
            " Licensed Materials - Property of Acme " +
            "(c) Copyright Acme Holdings 1997, 2001. "+
            " All Rights Reserved. "+
            "  US Government Users Restricted Rights - "+
            "Use, duplication or "+
            " disclosure restricted by GSA ADP Schedule "+
            "Contract with Acme Holdings.";

        /**
         * Credit rows keyed by CreditKey (merchant name, order number, credit number).
         */
        private Hashtable objCredits;
        private final OfflineCardCassetteQuery objCassette;

        public CreditQuery(OfflineCardCassetteQuery query, CreditQueryRequest argRequest) throws ETillAbortOperation
        {
            super(argRequest);

            objCassette = query;
            objCredits = new Hashtable();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " CreditQuery.CreditQuery()");
            }

            // The table is created before query() so result handling finds it ready.
            query();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " CreditQuery.CreditQuery()");
            }
        }

        /**
         * All columns are selected because CreditInfo reads by column name.
         */
        protected String selectStatement()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " CreditQuery.selectStatement()");
            }

            String varResult = null;
            varResult = "*";

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " CreditQuery.selectStatement()");
            }

            return varResult;
        }

        protected String tableName()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " CreditQuery.tableName()");
            }

            String varResult = null;
            // Default view for credits, qualified by the database owner.
            varResult = new StringBuffer(String.valueOf(ETillArchive.geteTillDatabaseOwner())).append(".").append("OfflcCreditView").toString();

            QueryRequest varOriginalRequest = getOriginalRequest();

            // When the original request is a batch query, credits come from OfflcCreBatView
            // instead of OfflcCreditView.
            if (varOriginalRequest instanceof BatchQueryRequest) {
                varResult = new StringBuffer(String.valueOf(ETillArchive.geteTillDatabaseOwner())).append(".").append("OfflcCreBatView").toString();
            }

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " CreditQuery.tableName()");
            }

            return varResult;
        }

        protected String fromClause()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " CreditQuery.fromClause()");
            }

            String varResult = null;
            // FROM is just the view name picked by tableName.
            varResult = tableName();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " CreditQuery.fromClause()");
            }

            return varResult;
        }

        public String whereCondition()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " CreditQuery.whereCondition()");
            }

            QueryRequest varOriginalRequest = getOriginalRequest();
            // The original condition is passed on unchanged, null included.
            String varResult = varOriginalRequest.whereCondition();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " CreditQuery.whereCondition()");
            }

            return varResult;
        }

        protected int processQueryResults(ResultSet argResultSet) throws ETillAbortOperation
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " CreditQuery.processQueryResults()");
            }

            try {
                // One CreditInfo per row. Duplicate keys keep the last row, and the returned count
                // is the number of distinct keys.
                while (argResultSet.next()) {
                    CreditInfo varCreditInfo = new CreditInfo(argResultSet);
                    objCredits.put(varCreditInfo.getKey(), varCreditInfo);
                }
            } catch (SQLException varException) {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceErrorOccurred("OfflineCard", "CreditQuery SQLException caught.\n\tPRC = 14\n\tRC = 26002");
                }

                ErrorLog.logError("OfflineCard", "7002", varException);
                // Credit failures log under 7002 and abort with codes 14 and 26002.
                throw new ETillAbortOperation((short) 14, (short) 26002);
            }

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " CreditQuery.processQueryResults()");
            }

            return objCredits.size();
        }

        public void combine(Vector argFrameworkObjects)
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " CreditQuery.combine()");
            }

            // Each element must be a PSServerCredit because of the cast. Credits with no matching
            // row are skipped.
            for (Enumeration varCreditList = argFrameworkObjects.elements(); varCreditList.hasMoreElements(); ) {
                PSServerCredit varFrameworkCreditInfo = (PSServerCredit)varCreditList.nextElement();
                // The lookup key uses merchant, order and credit numbers in the same order as
                // CreditInfo.getKey.
                CreditInfo varCassetteCreditInfo = (CreditInfo)objCredits.get(new CreditKey(varFrameworkCreditInfo.getMerchantNumber(), varFrameworkCreditInfo.getOrderNumber(), varFrameworkCreditInfo.getCreditNumber()));
                if (varCassetteCreditInfo != null) {
                    varCassetteCreditInfo.combine(varFrameworkCreditInfo);
                }
            }

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " CreditQuery.combine()");
            }
        }

        //**********************************************************************************************************
        //    CreditInfo Inner Class
        //**********************************************************************************************************

        public final class CreditInfo
        {
            private static final String COPYRIGHT =
            " Licensed Materials - Property of Acme " +
            "(c) Copyright Acme Holdings 1997, 2001. "+
            " All Rights Reserved. "+
            "  US Government Users Restricted Rights - "+
            "Use, duplication or "+
            " disclosure restricted by GSA ADP Schedule "+
            "Contract with Acme Holdings.";

            /**
             * Three key columns plus the approval code and decline reason that are exported.
             */
            private String objMerchant;
            private String objOrder;
            private String objCredit;
            private String objApproval;
            private String objReason;

            public CreditInfo(ResultSet argResultSet) throws SQLException
            {
                objMerchant = null;
                objOrder = null;
                objCredit = null;
                objApproval = null;
                objReason = null;

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " CreditInfo.CreditInfo()");
                }

                // Reads five columns by name; a SQLException leaves the constructor and becomes an
                // abort in processQueryResults.
                objMerchant = ETillArchive.readString(argResultSet, "MerchantName");
                objOrder = ETillArchive.readString(argResultSet, "OrderNumber");
                objCredit = ETillArchive.readString(argResultSet, "CreditNumber");
                objApproval = ETillArchive.readString(argResultSet, "AuthCode");
                objReason = ETillArchive.readString(argResultSet, "DeclineReason");

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " CreditInfo.CreditInfo()");
                }
            }

            public CreditKey getKey()
            {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " CreditInfo.getKey()");
                }

                // Same key shape that CreditQuery.combine rebuilds from the framework credit.
                CreditKey varCreditKey = new CreditKey(objMerchant, objOrder, objCredit);

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " CreditInfo.getKey()");
                }

                return varCreditKey;
            }

            public void combine(PSServerCredit argFrameworkCreditInfo)
            {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " CreditInfo.combine()");
                }

                // Exports only AuthCode and DeclineReason; the key columns are not repeated.
                CassetteExtensionObject varCreditXml = new CassetteExtensionObject();

                varCreditXml.addProperty("AuthCode", objApproval, null);
                varCreditXml.addProperty("DeclineReason", objReason, null);

                argFrameworkCreditInfo.setCassetteExtensionObject(varCreditXml);

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " CreditInfo.combine()");
                }
            }
        }
    }

//**********************************************************************************************************
//    BatchQuery Inner Class
//**********************************************************************************************************

    public static final class BatchQuery extends QueryRequest
    {
        private static final String COPYRIGHT =
            " Licensed Materials - Property of Acme " +
            "(c) Copyright Acme Holdings 1997, 2001. "+
            " All Rights Reserved. "+
            "  US Government Users Restricted Rights - "+
            "Use, duplication or "+
            " disclosure restricted by GSA ADP Schedule "+
            "Contract with Acme Holdings.";

        /**
         * Batch rows keyed by BatchKey (merchant name, batch number).
         */
        private Hashtable objBatches;
        private final OfflineCardCassetteQuery objCassette;

        public BatchQuery(OfflineCardCassetteQuery query, BatchQueryRequest argRequest) throws ETillAbortOperation
        {
            super(argRequest);

            objCassette = query;
            objBatches = new Hashtable();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " BatchQuery.BatchQuery()");
            }

            // The table exists before query() so result handling can fill it.
            query();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " BatchQuery.BatchQuery()");
            }
        }

        protected String selectStatement()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " BatchQuery.selectStatement()");
            }

            String varResult = null;
            // All columns are selected because BatchInfo reads by column name.
            varResult = "*";

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " BatchQuery.selectStatement()");
            }

            return varResult;
        }

        protected String tableName()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " BatchQuery.tableName()");
            }

            String varResult = null;
            // Batches are always read from OfflcBatchView; no other view is chosen by request
            // type.
            varResult = new StringBuffer(String.valueOf(ETillArchive.geteTillDatabaseOwner())).append(".").append("OfflcBatchView").toString();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " BatchQuery.tableName()");
            }

            return varResult;
        }

        protected String fromClause()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " BatchQuery.fromClause()");
            }

            String varResult = null;
            // FROM is the plain view name.
            varResult = tableName();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " BatchQuery.fromClause()");
            }

            return varResult;
        }

        public String whereCondition()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " BatchQuery.whereCondition()");
            }

            QueryRequest varOriginalRequest = getOriginalRequest();
            // The original condition is passed on unchanged, null included.
            String varResult = varOriginalRequest.whereCondition();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " BatchQuery.whereCondition()");
            }

            return varResult;
        }

        protected int processQueryResults(ResultSet argResultSet) throws ETillAbortOperation
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " BatchQuery.processQueryResults()");
            }

            try {
                // One BatchInfo per row. Duplicate keys keep the last row, and the returned count
                // is the number of distinct keys.
                while (argResultSet.next()) {
                    BatchInfo varBatchInfo = new BatchInfo(argResultSet);
                    objBatches.put(varBatchInfo.getKey(), varBatchInfo);
                }
            } catch (SQLException varException) {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceErrorOccurred("OfflineCard", "BatchQuery SQLException caught.\n\tPRC = 14\n\tRC = 26003");
                }

                ErrorLog.logError("OfflineCard", "7003", varException);
                // Batch failures log under 7003 and abort with codes 14 and 26003.
                throw new ETillAbortOperation((short) 14, (short) 26003);
            }

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " BatchQuery.processQueryResults()");
            }

            return objBatches.size();
        }

        public void combine(Vector argFrameworkObjects)
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " BatchQuery.combine()");
            }

            // Each element must be a PSServerBatch because of the cast. Batches with no matching
            // row are skipped.
            for (Enumeration varBatchList = argFrameworkObjects.elements(); varBatchList.hasMoreElements(); ) {
                PSServerBatch varFrameworkBatchInfo = (PSServerBatch)varBatchList.nextElement();
                // The key is built from merchant and batch number, matching BatchInfo.getKey.
                BatchInfo varCassetteBatchInfo = (BatchInfo)objBatches.get(new BatchKey(varFrameworkBatchInfo.getMerchantNumber(), varFrameworkBatchInfo.getBatchNumber()));
                if (varCassetteBatchInfo != null) {
                    varCassetteBatchInfo.combine(varFrameworkBatchInfo);
                }
            }

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " BatchQuery.combine()");
            }
        }

        //**********************************************************************************************************
        //    BatchInfo Inner Class
        //**********************************************************************************************************

        public final class BatchInfo
        {
            private static final String COPYRIGHT =
            " Licensed Materials - Property of Acme " +
            "(c) Copyright Acme Holdings 1997, 2001. "+
            " All Rights Reserved. "+
            "  US Government Users Restricted Rights - "+
            "Use, duplication or "+
            " disclosure restricted by GSA ADP Schedule "+
            "Contract with Acme Holdings.";

            /**
             * Two key columns plus the two exported values, FIBatchId and Currency.
             */
            private String objMerchant;
            private String objBatch;
            private String objFIBatchId;
            private String objCurrency;

            public BatchInfo(ResultSet argResultSet) throws SQLException
            {
                objMerchant = null;
                objBatch = null;
                objFIBatchId = null;
                objCurrency = null;

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " BatchInfo.BatchInfo()");
                }

                // Reads four columns by name; a SQLException becomes an abort in
                // processQueryResults.
                objMerchant = ETillArchive.readString(argResultSet, "MerchantName");
                objBatch = ETillArchive.readString(argResultSet, "BatchNumber");
                objFIBatchId = ETillArchive.readString(argResultSet, "FIBatchId");
                objCurrency = ETillArchive.readString(argResultSet, "Currency");

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " BatchInfo.BatchInfo()");
                }
            }

            public BatchKey getKey()
            {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " BatchInfo.getKey()");
                }

                // Merchant then batch number, the same order BatchQuery.combine uses.
                BatchKey varBatchKey = new BatchKey(objMerchant, objBatch);

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " BatchInfo.getKey()");
                }

                return varBatchKey;
            }

            public void combine(PSServerBatch argFrameworkBatchInfo)
            {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " BatchInfo.combine()");
                }

                // The extension object carries only FIBatchId and Currency; null values pass
                // through as they are.
                CassetteExtensionObject varBatchXml = new CassetteExtensionObject();

                varBatchXml.addProperty("FIBatchId", objFIBatchId, null);
                varBatchXml.addProperty("Currency", objCurrency, null);

                argFrameworkBatchInfo.setCassetteExtensionObject(varBatchXml);

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " BatchInfo.combine()");
                }
            }
        }
    }

//**********************************************************************************************************
//    AccountQuery Inner Class
//**********************************************************************************************************

    public static final class AccountQuery extends QueryRequest
    {
        private static final String COPYRIGHT =
            " Licensed Materials - Property of Acme " +
            "(c) Copyright Acme Holdings 1997, 2001. "+
            " All Rights Reserved. "+
            "  US Government Users Restricted Rights - "+
            "Use, duplication or "+
            " disclosure restricted by GSA ADP Schedule "+
            "Contract with Acme Holdings.";

        /**
         * Account rows keyed by AccountKey (merchant number, account number). Each entry also
         * carries the account's brands.
         */
        private Hashtable objAccounts;
        private final OfflineCardCassetteQuery objCassette;

        public AccountQuery(OfflineCardCassetteQuery query, AccountQueryRequest argRequest) throws ETillAbortOperation
        {
            super(argRequest);

            objCassette = query;
            objAccounts = new Hashtable();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " AccountQuery.AccountQuery()");
            }

            // The table exists before query() runs. Because each AccountInfo runs its own brand
            // query, this step performs one extra database read per account row.
            query();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " AccountQuery.AccountQuery()");
            }
        }

        protected String selectStatement()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " AccountQuery.selectStatement()");
            }

            String varResult = null;
            // All columns are selected because AccountInfo reads by column name.
            varResult = "*";

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " AccountQuery.selectStatement()");
            }

            return varResult;
        }

        protected String tableName()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " AccountQuery.tableName()");
            }

            String varResult = null;
            // Accounts are always read from OfflcAccountView.
            varResult = new StringBuffer(String.valueOf(ETillArchive.geteTillDatabaseOwner())).append(".").append("OfflcAccountView").toString();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " AccountQuery.tableName()");
            }

            return varResult;
        }

        protected String fromClause()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " AccountQuery.fromClause()");
            }

            String varResult = null;
            // FROM is the plain view name.
            varResult = tableName();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " AccountQuery.fromClause()");
            }

            return varResult;
        }

        public String whereCondition()
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " AccountQuery.whereCondition()");
            }

            QueryRequest varOriginalRequest = getOriginalRequest();
            // The original condition is passed on unchanged, null included.
            String varResult = varOriginalRequest.whereCondition();

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " AccountQuery.whereCondition()");
            }

            return varResult;
        }

        protected int processQueryResults(ResultSet argResultSet) throws ETillAbortOperation
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " AccountQuery.processQueryResults()");
            }

            try {
                // Each AccountInfo loads its brands while this loop is still on its row. A
                // duplicate key replaces the earlier account along with its brands.
                while (argResultSet.next()) {
                    AccountInfo varAccountInfo = new AccountInfo(argResultSet);
                    objAccounts.put(varAccountInfo.getKey(), varAccountInfo);
                }
            } catch (SQLException varException) {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceErrorOccurred("OfflineCard", "AccountQuery SQLException caught.\n\tPRC = 14\n\tRC = 26004");
                }

                ErrorLog.logError("OfflineCard", "7004", varException);
                // Account failures log under 7004 and abort with codes 14 and 26004.
                throw new ETillAbortOperation((short) 14, (short) 26004);
            }

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " AccountQuery.processQueryResults()");
            }

            return objAccounts.size();
        }

        public void combine(Vector argFrameworkObjects)
        {
            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionEntry("OfflineCard", " AccountQuery.combine()");
            }

            // Each element must be a PSServerAccount because of the cast. Accounts without a
            // matching row get neither extension nor brand config objects.
            for (Enumeration varAccountList = argFrameworkObjects.elements(); varAccountList.hasMoreElements(); ) {
                PSServerAccount varFrameworkAccountInfo = (PSServerAccount)varAccountList.nextElement();
                // The key is built from the framework account's merchant and account numbers,
                // matching AccountInfo.getKey.
                AccountKey varKey = new AccountKey(varFrameworkAccountInfo.getMerchantNumber(), varFrameworkAccountInfo.getAccountNumber());
                AccountInfo varCassetteAccountInfo = (AccountInfo)objAccounts.get(varKey);
                if (varCassetteAccountInfo != null) {
                    varCassetteAccountInfo.combine(varFrameworkAccountInfo);
                }
            }

            if (Trace.isAnyoneTracing()) {
                Trace.traceFunctionExit("OfflineCard", " AccountQuery.combine()");
            }
        }

        //**********************************************************************************************************
        //    AccountInfo Inner Class
        //**********************************************************************************************************

        public final class AccountInfo
        {
            private static final String COPYRIGHT =
            " Licensed Materials - Property of Acme " +
            "(c) Copyright Acme Holdings 1997, 2001. "+
            " All Rights Reserved. "+
            "  US Government Users Restricted Rights - "+
            "Use, duplication or "+
            " disclosure restricted by GSA ADP Schedule "+
            "Contract with Acme Holdings.";

            /**
             * Key columns plus currency and batch close time for the extension object, and the
             * brand table for config objects.
             */
            private String objMerchant;
            private String objAccount;
            private String objCurrency;
            private Integer objBatchCloseTime;
            /**
             * Brand entries keyed by AdminObjectKey (merchant, account, brand id). The table is
             * created empty in the constructor, so combine can enumerate it even when no brand was
             * loaded.
             */
            private Hashtable objBrands;

            public AccountInfo(ResultSet argResultSet) throws SQLException
            {
                objMerchant = null;
                objAccount = null;
                objCurrency = null;
                objBatchCloseTime = null;
                objBrands = new Hashtable();

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " AccountInfo.AccountInfo()");
                }

                // Account rows read the merchant from the MerchantNumber column, while order,
                // payment, credit and batch rows read MerchantName.
                objMerchant = ETillArchive.readString(argResultSet, "MerchantNumber");
                objAccount = ETillArchive.readString(argResultSet, "AccountNumber");
                objCurrency = ETillArchive.readString(argResultSet, "Currency");
                // BatchCloseTime is kept as an Integer object and passed to addProperty in that
                // form.
                objBatchCloseTime = ETillArchive.readInteger(argResultSet, "BatchCloseTime");

                try {
                    // Brands are loaded during construction, after the key fields are set, because
                    // the brand query is built from objMerchant and objAccount. It reads through
                    // its own ETillArchive and result set, not argResultSet. An abort during
                    // loading is caught here, so the account keeps whatever brands were stored
                    // before it.
                    createAccountBrands();
                } catch (ETillAbortOperation varException) {
                }

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " AccountInfo.AccountInfo()");
                }
            }

            /**
             * Returns the live brand table, not a copy; combine only reads it.
             */
            protected Hashtable getAccountBrands()
            {
                return objBrands;
            }

            /**
             * Returns a new key of merchant number and account number each call;
             * AccountQuery.combine must build an equal key to match.
             */
            public AccountKey getKey()
            {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " AccountInfo.getKey()");
                }

                AccountKey varAccountKey = new AccountKey(objMerchant, objAccount);

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " AccountInfo.getKey()");
                }

                return varAccountKey;
            }

            // Loads the brands configured for this merchant account
            private void createAccountBrands() throws ETillAbortOperation
            {
                // Example: merchant M1 and account A'1 give SELECT * FROM OWNER.OfflcBrandView
                // WHERE MerchantNumber = 'M1' AND AccountNumber = 'A''1'. quoteLiteral doubles the
                // quote, so the value stays inside its literal.
                String varSelect = new StringBuffer("SELECT * FROM ").append(ETillArchive.geteTillDatabaseOwner()).append(".").append("OfflcBrandView").append(" WHERE ").append("MerchantNumber").append(" = '").append(quoteLiteral(objMerchant)).append("' AND ").append("AccountNumber").append(" = '").append(quoteLiteral(objAccount)).append("'").toString();
                // A separate ETillArchive runs this brand query, started by beginQuery and ended
                // by endQuery in the finally block.
                ETillArchive varDatabase = new ETillArchive();

                try {
                    if (Trace.isAnyoneTracing()) {
                        Trace.traceDatabaseRead("OfflineCard", new StringBuffer().append("\n").append(varSelect).toString());
                    }

                    // The statement is traced before it runs, so a trace shows the exact SQL even
                    // if the query then fails.
                    ResultSet varResult = varDatabase.beginQuery(varSelect);

                    // One BrandInfo per row. It must be built while the cursor is still on that
                    // row, because its constructor reads the row's admin fields from varResult.
                    while (varResult.next()) {
                        String varMerchant = ETillArchive.readString(varResult, "MerchantNumber");
                        String varAccount = ETillArchive.readString(varResult, "AccountNumber");
                        String varBrandId = ETillArchive.readString(varResult, "BrandId");
                        // The key fields come from the brand row itself, which the WHERE clause
                        // limits to this merchant and account, so they match objMerchant and
                        // objAccount.
                        objBrands.put(new AdminObjectKey(varMerchant, varAccount, varBrandId), new BrandInfo(AccountQuery.this, varMerchant, varAccount, varBrandId, varResult));
                    }

                } catch (SQLException varE) {
                } finally {
                    try {
                        // endQuery runs in finally after success or failure, so the query started
                        // by beginQuery is always ended; an exception while ending is ignored.
                        varDatabase.endQuery();
                    } catch (Exception varE) {
                    }
                }
            }

            // Doubles single quotes so the value stays inside its SQL string literal
            private String quoteLiteral(String argValue)
            {
                // A null value returns null, which StringBuffer.append writes as the text null
                // between the quotes of the brand query.
                if (argValue == null) {
                    return null;
                }
                // The buffer starts at the input length; each doubled quote grows it by one
                // character.
                StringBuffer varBuffer = new StringBuffer(argValue.length());
                for (int i = 0; i < argValue.length(); i++) {
                    char varChar = argValue.charAt(i);
                    // Each single quote is written twice and every other character once. For
                    // example, O'Neil becomes O''Neil, and '' becomes ''''.
                    if (varChar == '\'') {
                        varBuffer.append('\'');
                    }
                    varBuffer.append(varChar);
                }
                return varBuffer.toString();
            }

            public void combine(PSServerAccount argFrameworkAccountInfo)
            {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " AccountInfo.combine()");
                }

                CassetteExtensionObject varAccountXml = new CassetteExtensionObject();

                // The account's extension object holds only Currency and BatchCloseTime.
                varAccountXml.addProperty("Currency", objCurrency, null);
                varAccountXml.addProperty("BatchCloseTime", objBatchCloseTime, null);

                ((PSServerAdminObject)argFrameworkAccountInfo).setCassetteExtensionObject(varAccountXml);

                // The brand table was filled once in the constructor; combine does not query the
                // database again.
                Hashtable varBrands = getAccountBrands();

                // Brands come out in Hashtable key order, not in row order, so the config objects
                // added to the account have no fixed order.
                for(Enumeration varEnum = varBrands.keys();varEnum.hasMoreElements();) {
                    BrandInfo varBrand = (BrandInfo)varBrands.get(varEnum.nextElement());
                    // Each brand becomes its own config object, added after the extension object
                    // is set.
                    CassetteConfigObject varConfigObject = varBrand.toCassetteConfigObject();
                    ((PSServerAdminObject)argFrameworkAccountInfo).addCassetteConfigObject(varConfigObject);
                }

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " AccountInfo.combine()");
                }
            }
        }

        //**********************************************************************************************************
        //    BrandInfo Inner Class
        //**********************************************************************************************************

        public static final class BrandInfo extends PSServerAdminObject
        {
            private static final String COPYRIGHT =
                " Licensed Materials - Property of Acme " +
                "(c) Copyright Acme Holdings 1997, 2001. "+
                " All Rights Reserved. "+
                "  US Government Users Restricted Rights - "+
                "Use, duplication or "+
                " disclosure restricted by GSA ADP Schedule "+
                "Contract with Acme Holdings.";

            /**
             * Identifiers of one brand row, set from the values createAccountBrands read from that
             * row.
             */
            private String objMerchant;
            private String objAccount;
            private String objBrandId;
            private final AccountQuery objAccountQuery;

            public BrandInfo(AccountQuery query, String argMerchant, String argAccount, String argBrand, ResultSet argResultSet) throws ETillAbortOperation
            {
                // Passes the five name strings to PSServerAdminObject; toCassetteConfigObject
                // later reads the pending, enabled, active and valid flags and the messages
                // through inherited methods.
                super("BrandEnabled", "BrandActive", "BrandValid", "BrandPending", "BrandMessagesKey");

                objAccountQuery = query;
                objMerchant = null;
                objAccount = null;
                objBrandId = null;

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " BrandInfo.BrandInfo()");
                }

                try {
                    objMerchant = argMerchant;
                    objAccount = argAccount;
                    objBrandId = argBrand;

                    // initializeAdminObject reads the current row of argResultSet, so the caller
                    // must not move the cursor until this constructor returns. The identifiers are
                    // assigned before the call, so they are set even if it throws SQLException.
                    initializeAdminObject(argResultSet);
                } catch (SQLException varE) {}

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " BrandInfo.BrandInfo()");
                }
            }

            /**
             * Returns the same string the outer class passes as its cassette name.
             */
            public String getPaymentType()
            {
                return "OfflineCard";
            }

            public String getBrandId()
            {
                return objBrandId;
            }

            public String getMerchant()
            {
                return objMerchant;
            }

            public String getAccount()
            {
                return objAccount;
            }

            /**
             * Builds a key equal in content to the one createAccountBrands uses to store this
             * brand: merchant, account, brand id, in that order.
             */
            public AdminObjectKey getKey()
            {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " BrandInfo.getKey()");
                }

                AdminObjectKey varBrandKey = new AdminObjectKey(objMerchant, objAccount, objBrandId);

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " BrandInfo.getKey()");
                }

                return varBrandKey;
            }

            public CassetteConfigObject toCassetteConfigObject()
            {
                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionEntry("OfflineCard", " BrandInfo.toCassetteConfigObject()");
                }

                // The config object is typed brand and named by the brand id, and it carries the
                // inherited flags in the order pending, enabled, active, valid.
                CassetteConfigObject varBrandXml = new CassetteConfigObject("brand", objBrandId, isPending(), isEnabled(), isActive(), isValid());
                // BrandId is exported with the READ_ONLY property flag.
                varBrandXml.addProperty("BrandId", objBrandId, CassetteProperty.READ_ONLY);

                // Every inherited cassette message is copied as a string, in enumeration order.
                for (Enumeration varMessages = getCassetteMessages(); varMessages.hasMoreElements(); ) {
                    String varMessage = (String)varMessages.nextElement();
                    varBrandXml.addMessage(varMessage);
                }

                if (Trace.isAnyoneTracing()) {
                    Trace.traceFunctionExit("OfflineCard", " BrandInfo.toCassetteConfigObject()");
                }

                return varBrandXml;
            }
        }
    }

}
