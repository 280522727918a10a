/*
 * Checks that the cassette's query extension fills its properties on the framework's query
 * objects. setUp builds, once for all tests, the rows the class comment lists. Each test runs the
 * shared OfflineCardCassetteQuery over freshly built objects and flattens their chosen properties
 * into a string, where an object the query left without a cassette extension reads "none". The
 * order tests show that orders are also matched through payment and credit queries, and the
 * payment and credit tests show that a batch query narrows which transactions are filled. The only
 * change to the schema is a view swap, which the batch test restores in a finally block.
 */
package com.ibm.etill.offlinecardcassette;

import static com.ibm.etill.offlinecardcassette.Host.assertAbort;
import static com.ibm.etill.offlinecardcassette.Host.card;
import static com.ibm.etill.offlinecardcassette.Host.cassette;
import static com.ibm.etill.offlinecardcassette.Host.data;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.AcceptPaymentRequest;
import com.ibm.etill.framework.cassette.ApproveRequest;
import com.ibm.etill.framework.cassette.RefundRequest;
import com.ibm.etill.framework.cassette.query.CassetteConfigObject;
import com.ibm.etill.framework.cassette.query.CassetteProperty;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.supervisor.Supervisor;
import com.ibm.etill.framework.xdm.AccountQueryRequest;
import com.ibm.etill.framework.xdm.BatchQueryRequest;
import com.ibm.etill.framework.xdm.CreditQueryRequest;
import com.ibm.etill.framework.xdm.OrderQueryRequest;
import com.ibm.etill.framework.xdm.PSServerAccount;
import com.ibm.etill.framework.xdm.PSServerBatch;
import com.ibm.etill.framework.xdm.PSServerCredit;
import com.ibm.etill.framework.xdm.PSServerObject;
import com.ibm.etill.framework.xdm.PSServerOrder;
import com.ibm.etill.framework.xdm.PSServerPayment;
import com.ibm.etill.framework.xdm.PaymentQueryRequest;
import com.ibm.etill.framework.xdm.QueryRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Vector;

/**
 Jobs 17 to 21: the cassette's columns in the framework's queries. Orders O1 (deposited payment 1
 in batch B1 with codes, approved payment 2, refunded credit 1 in batch B1) and O2 (approved
 payment 1) of merchant M1.
 */
class OfflineCardCassetteQueryTest {
    /**
     * Shared by all tests; each call fills only the objects handed to it, so every query gets new
     * objects.
     */
    private static final OfflineCardCassetteQuery QUERY = new OfflineCardCassetteQuery();
    private static final Amount AMOUNT = new Amount("USD", 5000, 2);

    /**
     * Runs once for the class, so no test may change rows another test reads; the account test
     * only adds rows for a different merchant.
     */
    @BeforeAll
    static void setUp() throws Exception {
        Host.reset();
        Order varOrder = Host.order("O1", card());
        // The PAN comes from the order's own data, and the $AUTHCODE and $AVSCODE given here are
        // the codes later read back for O1's payment 1, which this accept deposits into B1.
        cassette(varOrder).acceptPayment(new AcceptPaymentRequest(null, true, true, "B1", null, data("$AUTHCODE", "A1X", "$AVSCODE", "Y")), new APIResponse());
        Payment varPayment = Supervisor.createPayment(varOrder, "2", AMOUNT, null);
        // Approving payment 2 adds another 5000 to O1, which is why the order query reads 10000.
        cassette(varOrder).approve(new ApproveRequest(null, varPayment, AMOUNT, false, false, null, null, null), new APIResponse());
        Credit varCredit = Supervisor.createCredit(varOrder, "1", AMOUNT, null);
        // The batch is set on the credit before the refund, so a batch query for B1 finds credit 1
        // and one for B2 does not.
        varCredit.setBatchNumber("B1");
        cassette(varOrder).refund(new RefundRequest(null, varCredit, AMOUNT, null, data("$AUTHCODE", "R1")), new APIResponse());
        Host.commit();
        // accepted commits O2 by itself after the commit of O1's work above.
        Host.accepted("O2");
    }

    /** Runs the cassette's query and gives, for each object, its listed properties or "none". */
    private static String query(QueryRequest argRequest, String argProperties, PSServerObject... argObjects) throws Exception {
        // The query fills the same object instances it receives in the Vector, which is why the
        // loop below reads the argument array afterwards.
        QUERY.query(argRequest, new Vector<>(Arrays.asList(argObjects)));
        StringBuilder varResult = new StringBuilder();
        for (PSServerObject varObject : argObjects) {
            varResult.append("|");
            for (String varName : argProperties.split(",")) {
                // An object the query did not match keeps a null extension and prints "none"; a
                // matched one prints each property's value, null included, each followed by a
                // space.
                varResult.append((varObject.getCassetteExtensionObject() == null) ? "none" : varObject.getCassetteExtensionObject().getProperty(varName).value()).append(" ");
            }
        }
        return varResult.toString();
    }

    private static PSServerOrder[] orders() {
        // New objects on every call, so no extension left by an earlier query can leak into the
        // result.
        return new PSServerOrder[] {new PSServerOrder("M1", "O1"), new PSServerOrder("M1", "O2")};
    }

    @Test
    void orderQueryAddsTheOrderColumnsMaskedUnlessSensitiveDataIsShown() throws Exception {
        // O1's 10000 is two approved payments of 5000; with sensitive data off the PAN keeps only
        // its last four digits and the expiry is fully masked, and O2 falls outside the where
        // clause.
        assertEquals("|10000 A1 ************1111 **** VISA |none none none none none ",
                query(new OrderQueryRequest("MerchantName = 'M1' AND OrderNumber = 'O1'", false), "AmountApproved,AccountNumber,Pan,Expiry,Brand", orders()));
        // With the second argument true, both orders match and show PAN and expiry in clear.
        assertEquals("|4111111111111111 1228 |4111111111111111 1228 ",
                query(new OrderQueryRequest("MerchantName = 'M1'", true), "Pan,Expiry", orders()));
    }

    @Test
    void ordersOfPaymentAndCreditQueriesAreFoundThroughTheirTransactions() throws Exception {
        // Only O2's payments match, so O1 stays without an extension; a merchant clause or no
        // clause at all matches the payments of both orders.
        assertEquals("|none |5000 ", query(new OrderQueryRequest(new PaymentQueryRequest("OrderNumber = 'O2'", false)), "AmountApproved", orders()));
        assertEquals("|10000 |5000 ", query(new OrderQueryRequest(new PaymentQueryRequest("MerchantName = 'M1'", false)), "AmountApproved", orders()));
        assertEquals("|10000 |5000 ", query(new OrderQueryRequest(new PaymentQueryRequest(null, false)), "AmountApproved", orders()));
        // Only O1 has a credit, so a credit query leaves O2 without an extension.
        assertEquals("|10000 |none ", query(new OrderQueryRequest(new CreditQueryRequest("MerchantName = 'M1'", false)), "AmountApproved", orders()));
    }

    @Test
    void paymentQueryAddsTheCodesAndABatchQueryReadsItsPayments() throws Exception {
        PSServerPayment[] varPayments = {new PSServerPayment("M1", "O1", "1"), new PSServerPayment("M1", "O1", "2"), new PSServerPayment("M1", "O2", "1")};
        // Payment 1 of O1 carries the codes given in setUp; the other two were approved without
        // codes, and since nothing was declined every DeclineReason is null.
        assertEquals("|A1X null Y |null null null |null null null ",
                query(new PaymentQueryRequest("MerchantName = 'M1'", false), "AuthCode,DeclineReason,AVSCode", varPayments));
        varPayments = new PSServerPayment[] {new PSServerPayment("M1", "O1", "1"), new PSServerPayment("M1", "O1", "2")};
        // Only payment 1 was deposited in B1, so payment 2 is not matched by the batch query.
        assertEquals("|A1X |none ", query(new PaymentQueryRequest(new BatchQueryRequest("MerchantName = 'M1' AND BatchNumber = 'B1'", false)), "AuthCode", varPayments));
    }

    @Test
    void creditQueryAddsTheCodesAndABatchQueryReadsItsCredits() throws Exception {
        assertEquals("|R1 null ", query(new CreditQueryRequest("MerchantName = 'M1'", false), "AuthCode,DeclineReason", new PSServerCredit("M1", "O1", "1")));
        // Credit 1 belongs to B1, so a B2 batch query leaves it unmatched while a B1 query finds
        // it.
        assertEquals("|none ", query(new CreditQueryRequest(new BatchQueryRequest("BatchNumber = 'B2'", false)), "AuthCode", new PSServerCredit("M1", "O1", "1")));
        assertEquals("|R1 ", query(new CreditQueryRequest(new BatchQueryRequest("BatchNumber = 'B1'", false)), "AuthCode", new PSServerCredit("M1", "O1", "1")));
    }

    @Test
    void batchQueryAddsItsColumnsAndFailsOnABrokenView() throws Exception {
        // B2 has no batch row and reads "none"; B1 shows the FIBatchId and currency that reset
        // inserted.
        assertEquals("|FI-1 USD |none none ", query(new BatchQueryRequest("MerchantName = 'M1'", false), "FIBatchId,Currency", new PSServerBatch("M1", "B1"), new PSServerBatch("M1", "B2")));
        // The view is rebuilt without FIBatchId and Currency, and the query over it surfaces as
        // abort 14/26003; the finally block restores the four-column view even when the assertion
        // fails, because the other tests share the schema.
        Host.sql("CREATE OR REPLACE VIEW OfflcBatchView AS SELECT MerchantNumber AS MerchantName, BatchNumber FROM OFFLINECARDBATCH");
        try {
            assertAbort(14, 26003, () -> query(new BatchQueryRequest(null, false), "FIBatchId", new PSServerBatch("M1", "B1")));
        } finally {
            Host.sql("CREATE OR REPLACE VIEW OfflcBatchView AS SELECT MerchantNumber AS MerchantName, BatchNumber, FIBatchId, Currency FROM OFFLINECARDBATCH");
        }
    }

    @Test
    void accountQueryAddsItsColumnsAndOneConfigObjectPerBrand() throws Exception {
        // Doubled quotes are SQL escapes, so the account's keys are M'Q and A'2, as in the
        // PSServerAccount below; its NULL BatchCloseTime prints as null.
        Host.sql("INSERT INTO OFFLINECARDACCOUNT VALUES ('M''Q', 'A''2', 'EUR', NULL)");
        // The numeric columns and the comma-separated list here are what the config object's flags
        // and messages are checked against below.
        Host.sql("INSERT INTO OFFLINECARDBRAND VALUES ('M''Q', 'A''2', 'MC', 0, 1, 0, 1, '4001,4002')");
        PSServerAccount varAccount = new PSServerAccount("M'Q", "A'2");
        assertEquals("|EUR null |USD 2300 ", query(new AccountQueryRequest(null, false), "Currency,BatchCloseTime", varAccount, new PSServerAccount("M1", "A1")));

        // This account has one brand row, so it gets exactly one config object, of type brand and
        // named after the BrandId.
        assertEquals(1, varAccount.getCassetteConfigObjects().size());
        CassetteConfigObject varBrand = varAccount.getCassetteConfigObjects().firstElement();
        assertEquals("brand MC [true, false, true, false] [4001, 4002]", varBrand.getType() + " " + varBrand.getName() + " "
                + Arrays.toString(varBrand.getFlags()) + " " + varBrand.getMessages());
        // BrandId is exposed to the caller as read only.
        assertEquals(new CassetteProperty("BrandId", "MC", CassetteProperty.READ_ONLY), varBrand.getProperty("BrandId"));
    }
}
