/*
 * Exercises the cassette's payment and order calls and the states they leave behind. Orders come
 * from Host, extra payments from newPayment, and approve sends an approve request and commits;
 * assertions compare framework states and the AmountApproved column after each commit. The order
 * of steps inside each test matters: a deposit reversal is refused before any deposit, and an
 * order will not close while a payment is approved and not closed. Calls made in the wrong state
 * are checked by their 11/204 abort, and order states are sometimes set by hand to reach a case.
 */
package com.ibm.etill.offlinecardcassette;

import static com.ibm.etill.offlinecardcassette.Host.assertAbort;
import static com.ibm.etill.offlinecardcassette.Host.card;
import static com.ibm.etill.offlinecardcassette.Host.cassette;
import static com.ibm.etill.offlinecardcassette.Host.data;
import static com.ibm.etill.offlinecardcassette.Host.payment;
import static com.ibm.etill.offlinecardcassette.Host.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.AcceptPaymentRequest;
import com.ibm.etill.framework.cassette.ApprovalExpirationRequest;
import com.ibm.etill.framework.cassette.ApproveRequest;
import com.ibm.etill.framework.cassette.ApproveReversalRequest;
import com.ibm.etill.framework.cassette.CancelOrderRequest;
import com.ibm.etill.framework.cassette.CloseOrderRequest;
import com.ibm.etill.framework.cassette.DepositRequest;
import com.ibm.etill.framework.cassette.DepositReversalRequest;
import com.ibm.etill.framework.cassette.ReceivePaymentRequest;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.supervisor.Supervisor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 2, 3, 6 to 11, 15 and 16: accept, the payment requests, and closing and canceling the order. */
class OfflineCardPaymentTest {
    /**
     * Every payment and request uses 5000 cents, the same amount Host gives each order.
     */
    private static final Amount AMOUNT = new Amount("USD", 5000, 2);
    private final APIResponse objResponse = new APIResponse();

    @BeforeEach
    void setUp() throws Exception {
        Host.reset();
    }

    /**
     * Reads the first row only; each test calls it while the table holds a single order.
     */
    private static String amountApproved() throws Exception {
        return value("SELECT AmountApproved FROM OFFLINECARDORDER");
    }

    /** A second payment of the order, made by the framework and committed. */
    private static Payment newPayment(Order argOrder, String argPaymentNumber) throws Exception {
        // The new payment is committed before any cassette call acts on it.
        Payment varPayment = Supervisor.createPayment(argOrder, argPaymentNumber, AMOUNT, null);
        Host.commit();
        return varPayment;
    }

    private void approve(Order argOrder, Payment argPayment, ParameterTable argData) throws Exception {
        cassette(argOrder).approve(new ApproveRequest(null, argPayment, AMOUNT, false, false, null, null, argData), objResponse);
        Host.commit();
    }

    @Test
    void acceptApprovesAndDepositsTheInitialPayment() throws Exception {
        Order varOrder = Host.order("O1", card());
        // Presetting both codes to 9 means the check below proves the accept call itself set them
        // to 0.
        objResponse.setReturnCodes((short) 9, (short) 9);
        cassette(varOrder).acceptPayment(new AcceptPaymentRequest(null, true, false, null, null, card()), objResponse);
        Host.commit();
        // Accept leaves the order in state 2, the cardholder ID reading VISA, the payment in state
        // 1 and 5000 approved.
        assertEquals("0/0 2 VISA 1", objResponse.getPrimaryRC() + "/" + objResponse.getSecondaryRC() + " " + varOrder.getCurrentState() + " " + varOrder.getCardholderID() + " " + payment(varOrder).getCurrentState());
        assertEquals("5000", amountApproved());
        assertEquals("1", value("SELECT State FROM ETPAYMENT WHERE MerchantName = 'M1' AND OrderNumber = 'O1' AND PaymentNumber = '1'"));

        Order varDeposited = Host.order("O2", card());
        // With the deposit flag set and batch B1, the initial payment goes to state 2 and the
        // framework payment row records B1.
        cassette(varDeposited).acceptPayment(new AcceptPaymentRequest(null, true, true, "B1", null, card()), objResponse);
        Host.commit();
        assertEquals("2 B1", payment(varDeposited).getCurrentState() + " " + value("SELECT BatchNumber FROM ETPAYMENT WHERE OrderNumber = 'O2'"));
    }

    @Test
    void acceptAndReceiveOnlyOnANewOrder() throws Exception {
        Order varOrder = Host.accepted("O1");
        // On an accepted order both accept and receive give 11/204, while receive on a new order
        // gives 55/0 instead of succeeding.
        assertAbort(11, 204, () -> cassette(varOrder).acceptPayment(new AcceptPaymentRequest(null, true, false, null, null, card()), objResponse));
        assertAbort(11, 204, () -> cassette(varOrder).receivePayment(new ReceivePaymentRequest(null, null, null), objResponse));
        assertAbort(55, 0, () -> cassette(Host.order("O2", card())).receivePayment(new ReceivePaymentRequest(null, null, null), objResponse));
    }

    @Test
    void approveKeepsTheCodesOfTheRequestOrElseOfTheOrder() throws Exception {
        Order varOrder = Host.order("O1", data("$PAN", "4111111111111111", "$EXPIRY", "1228", "$BRAND", "VISA", "$AVSCODE", "Y"));
        cassette(varOrder).acceptPayment(new AcceptPaymentRequest(null, true, false, null, null, data("$AUTHCODE", "A77")), objResponse);
        Host.commit();
        // The $AVSCODE given at order creation and the $AUTHCODE given at accept both land on the
        // payment row; COALESCE turns the absent decline reason into the text null.
        assertEquals("A77 null Y", value("SELECT AuthCode || ' ' || COALESCE(DeclineReason, 'null') || ' ' || AVSCode FROM OFFLINECARDPAYMENT"));
        // Approving payment 1 again is refused because it is already approved.
        assertAbort(11, 204, () -> approve(varOrder, payment(varOrder), null));

        Payment varDeclined = newPayment(varOrder, "2");
        // A decline code puts payment 2 in state 4 with its reason stored, and AmountApproved
        // stays 5000 because the declined payment adds nothing.
        approve(varOrder, varDeclined, data("$DECLINECODE", "05"));
        assertEquals(4, varDeclined.getCurrentState());
        assertEquals("05", value("SELECT DeclineReason FROM OFFLINECARDPAYMENT WHERE PaymentNumber = '2'"));
        assertEquals("5000", amountApproved());

        // In order state 5 even a newly created payment cannot be approved.
        varOrder.setCurrentState(5);
        assertAbort(11, 204, () -> approve(varOrder, newPayment(varOrder, "3"), null));
    }

    @Test
    void reversalsAndExpirationMoveThePaymentAndTheApprovedAmount() throws Exception {
        Order varOrder = Host.accepted("O1");
        Payment varPayment = payment(varOrder);
        // A deposit reversal is refused while the payment has never been deposited.
        assertAbort(11, 204, () -> cassette(varOrder).depositReversal(new DepositReversalRequest(null, varPayment, AMOUNT, null, null), objResponse));

        cassette(varOrder).deposit(new DepositRequest(null, varPayment, AMOUNT, "B1", null, null), objResponse);
        Host.commit();
        assertEquals("2 B1", varPayment.getCurrentState() + " " + value("SELECT BatchNumber FROM ETPAYMENT"));
        // While deposited, the payment can be neither deposited again, nor have its approval
        // reversed, nor expire.
        assertAbort(11, 204, () -> cassette(varOrder).deposit(new DepositRequest(null, varPayment, AMOUNT, "B1", null, null), objResponse));
        assertAbort(11, 204, () -> cassette(varOrder).approveReversal(new ApproveReversalRequest(null, varPayment, AMOUNT, null, null), objResponse));
        assertAbort(11, 204, () -> cassette(varOrder).approvalExpiration(new ApprovalExpirationRequest(null, varPayment), objResponse));

        // The deposit reversal returns the payment to state 1 and clears its batch number in
        // ETPAYMENT.
        cassette(varOrder).depositReversal(new DepositReversalRequest(null, varPayment, AMOUNT, null, null), objResponse);
        Host.commit();
        assertEquals(1, varPayment.getCurrentState());
        assertNull(value("SELECT BatchNumber FROM ETPAYMENT"));

        // The approval reversal puts the payment in state 5 and takes its 5000 off AmountApproved,
        // leaving 0.
        cassette(varOrder).approveReversal(new ApproveReversalRequest(null, varPayment, AMOUNT, null, null), objResponse);
        Host.commit();
        assertEquals("5 0", varPayment.getCurrentState() + " " + amountApproved());

        Payment varSecond = newPayment(varOrder, "2");
        approve(varOrder, varSecond, null);
        assertEquals("5000", amountApproved());
        // Expiring payment 2's approval moves it to state 7 and again takes its 5000 off, so the
        // total is back to 0.
        cassette(varOrder).approvalExpiration(new ApprovalExpirationRequest(null, varSecond), objResponse);
        Host.commit();
        assertEquals("7 0", varSecond.getCurrentState() + " " + amountApproved());
    }

    @Test
    void closePaymentClosesItAndMakesAnOrderedOrderRefundable() throws Exception {
        Order varOrder = Host.accepted("O1");
        Payment varPayment = payment(varOrder);
        cassette(varOrder).deposit(new DepositRequest(null, varPayment, AMOUNT, "B1", null, null), objResponse);
        // The order is forced into state 1 before the deposited payment is closed; the commit then
        // shows payment state 3 and order state 2.
        varOrder.setCurrentState(1);
        cassette(varOrder).closePayment(varPayment);
        Host.commit();
        assertEquals("3 2", varPayment.getCurrentState() + " " + varOrder.getCurrentState());

        varOrder.setCurrentState(5);
        // In order state 5 closePayment throws ETillCassetteException, and the message includes
        // the payment's batch, B1 here.
        ETillCassetteException varException = assertThrows(ETillCassetteException.class, () -> cassette(varOrder).closePayment(varPayment));
        assertEquals("Payment 1 of order O1 of merchant M1 (batch B1) cannot be closed: the order is in state 5.", varException.getMessage());
    }

    @Test
    void closeOrderNeedsAClosedPaymentAndNoActiveOneAndPrunesOnRequest() throws Exception {
        Order varOrder = Host.accepted("O1");
        Payment varPayment = payment(varOrder);
        // The close is refused while payment 1 is approved and not yet closed.
        assertAbort(11, 204, () -> cassette(varOrder).closeOrder(new CloseOrderRequest(null, false, null), objResponse));
        cassette(varOrder).closePayment(varPayment);
        Payment varSecond = newPayment(varOrder, "2");
        approve(varOrder, varSecond, null);
        // With payment 1 closed, the approved payment 2 still blocks the close until its approval
        // is reversed.
        assertAbort(11, 204, () -> cassette(varOrder).closeOrder(new CloseOrderRequest(null, false, null), objResponse));
        cassette(varOrder).approveReversal(new ApproveReversalRequest(null, varSecond, AMOUNT, null, null), objResponse);
        cassette(varOrder).closeOrder(new CloseOrderRequest(null, false, null), objResponse);
        Host.commit();
        assertEquals(6, varOrder.getCurrentState());

        // Closing again with the second argument true deletes the cassette order row, its payment
        // rows and the framework payment rows.
        cassette(varOrder).closeOrder(new CloseOrderRequest(null, true, null), objResponse);
        Host.commit();
        assertNull(value("SELECT OrderNumber FROM OFFLINECARDORDER"));
        assertNull(value("SELECT OrderNumber FROM OFFLINECARDPAYMENT"));
        assertNull(value("SELECT OrderNumber FROM ETPAYMENT"));
    }

    @Test
    void cancelOrderNeedsNoActivePaymentAndPrunesOnRequest() throws Exception {
        Order varOrder = Host.accepted("O1");
        Payment varPayment = payment(varOrder);
        // The cancel is refused while the payment is approved; after the reversal the order goes
        // to state 5.
        assertAbort(11, 204, () -> cassette(varOrder).cancelOrder(new CancelOrderRequest(null, false, null), objResponse));
        cassette(varOrder).approveReversal(new ApproveReversalRequest(null, varPayment, AMOUNT, null, null), objResponse);
        cassette(varOrder).cancelOrder(new CancelOrderRequest(null, false, null), objResponse);
        Host.commit();
        assertEquals(5, varOrder.getCurrentState());

        // Cancelling again with the second argument true deletes the cassette order and payment
        // rows.
        cassette(varOrder).cancelOrder(new CancelOrderRequest(null, true, null), objResponse);
        Host.commit();
        assertNull(value("SELECT OrderNumber FROM OFFLINECARDORDER"));
        assertNull(value("SELECT OrderNumber FROM OFFLINECARDPAYMENT"));
    }
}
