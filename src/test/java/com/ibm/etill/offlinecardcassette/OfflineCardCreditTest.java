/*
 * Exercises the cassette's credit calls on an order that each test first accepts and commits
 * through Host. The refunded helper has the framework create a credit of 1000 USD cents, asks the
 * cassette to refund it and commits, so every check reads committed states and rows. The tests
 * take credits through refund, refund reversal and close, and set the order's state by hand to
 * show which order states refuse these calls.
 */
package com.ibm.etill.offlinecardcassette;

import static com.ibm.etill.offlinecardcassette.Host.assertAbort;
import static com.ibm.etill.offlinecardcassette.Host.cassette;
import static com.ibm.etill.offlinecardcassette.Host.data;
import static com.ibm.etill.offlinecardcassette.Host.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.ApproveReversalRequest;
import com.ibm.etill.framework.cassette.CloseOrderRequest;
import com.ibm.etill.framework.cassette.RefundRequest;
import com.ibm.etill.framework.cassette.RefundReversalRequest;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.supervisor.Supervisor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 12 to 14: refund, refund reversal and close credit. */
class OfflineCardCreditTest {
    private static final Amount AMOUNT = new Amount("USD", 1000, 2);
    /**
     * One response object serves every call in a test; the tests check only thrown codes, never
     * its contents.
     */
    private final APIResponse objResponse = new APIResponse();
    private Order objOrder;

    @BeforeEach
    void setUp() throws Exception {
        Host.reset();
        // Every test gets a fresh accepted order after reset has emptied the tables, so credit
        // numbers can repeat from one test to the next.
        objOrder = Host.accepted("O1");
    }

    /** A credit of the order made by the framework, refunded with the protocol data. */
    private Credit refunded(String argCreditNumber, ParameterTable argData) throws Exception {
        Credit varCredit = Supervisor.createCredit(objOrder, argCreditNumber, AMOUNT, argData);
        // The same protocol data goes to both createCredit and the refund request; the reversal
        // and close tests pass null to both.
        cassette(objOrder).refund(new RefundRequest(null, varCredit, AMOUNT, null, argData), objResponse);
        Host.commit();
        return varCredit;
    }

    @Test
    void refundKeepsItsCodesOrDeclines() throws Exception {
        Credit varCredit = refunded("1", data("$AUTHCODE", "R1"));
        // A refund with $AUTHCODE leaves the credit in state 1 with the code stored, and refunding
        // that credit again aborts with 11/204.
        assertEquals("1 R1", varCredit.getCurrentState() + " " + value("SELECT AuthCode FROM OFFLINECARDCREDIT WHERE CreditNumber = '1'"));
        assertAbort(11, 204, () -> cassette(objOrder).refund(new RefundRequest(null, varCredit, AMOUNT, null, null), objResponse));

        Credit varDeclined = refunded("2", data("$DECLINECODE", "51"));
        // A $DECLINECODE instead puts the credit in state 3 and stores the code as its
        // DeclineReason.
        assertEquals("3 51", varDeclined.getCurrentState() + " " + value("SELECT DeclineReason FROM OFFLINECARDCREDIT WHERE CreditNumber = '2'"));

        // With the order forced into state 1, even a new credit's refund is refused with 11/204.
        objOrder.setCurrentState(1);
        assertAbort(11, 204, () -> refunded("3", null));
    }

    @Test
    void refundReversalVoidsARefundedCredit() throws Exception {
        Credit varCredit = refunded("1", null);
        cassette(objOrder).refundReversal(new RefundReversalRequest(null, varCredit, AMOUNT, null, null), objResponse);
        Host.commit();
        // The reversal moves the credit row to state 4, after which a second reversal is refused.
        assertEquals("4", value("SELECT State FROM ETCREDIT"));
        assertAbort(11, 204, () -> cassette(objOrder).refundReversal(new RefundReversalRequest(null, varCredit, AMOUNT, null, null), objResponse));
    }

    @Test
    void closeCreditClosesItSoTheOrderCanClose() throws Exception {
        Credit varCredit = refunded("1", null);
        // The credit is closed and the payment's approval reversed before the order is closed, and
        // one commit then writes all three, giving credit state 2 and order state 6.
        cassette(objOrder).closeCredit(varCredit);
        cassette(objOrder).approveReversal(new ApproveReversalRequest(null, Host.payment(objOrder), AMOUNT, null, null), objResponse);
        cassette(objOrder).closeOrder(new CloseOrderRequest(null, false, null), objResponse);
        Host.commit();
        assertEquals("2 6", value("SELECT State FROM ETCREDIT") + " " + objOrder.getCurrentState());

        objOrder.setCurrentState(1);
        // In order state 1 the close throws ETillCassetteException rather than an abort; the
        // message names the credit's batch, null here because none was set.
        ETillCassetteException varException = assertThrows(ETillCassetteException.class, () -> cassette(objOrder).closeCredit(varCredit));
        assertEquals("Credit 1 of order O1 of merchant M1 (batch null) cannot be closed: the order is in state 1.", varException.getMessage());
    }
}
