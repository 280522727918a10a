/*
 * Checks how the cassette creates, stores and reloads its order record. queued builds an order
 * that carries card, address and cardholder data, then sends an accept request with both flags
 * false, and leaves the commit to the caller. The record reaches OFFLINECARDORDER only on commit,
 * so tests commit before they read it or resurrect it. The tests cover the return codes for bad
 * creation data, PAN and expiry kept out of the row in clear, two commit failures that leave no
 * row, resurrection and update of a committed record, and the masked PAN.
 */
package com.ibm.etill.offlinecardcassette;

import static com.ibm.etill.offlinecardcassette.Host.assertAbort;
import static com.ibm.etill.offlinecardcassette.Host.card;
import static com.ibm.etill.offlinecardcassette.Host.data;
import static com.ibm.etill.offlinecardcassette.Host.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.etill.framework.admin.KeyAdmin;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.AcceptPaymentRequest;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.supervisor.Supervisor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 1, 4, 5 and 22: new orders, their records, resurrection and the obscured PAN. */
class OfflineCardOrderTest {

    @BeforeEach
    void setUp() throws Exception {
        Host.reset();
    }

    private static Order queued(String argOrderNumber) throws Exception {
        Order varOrder = Host.order(argOrderNumber, data("$PAN", "4111111111111111", "$EXPIRY", "1228", "$BRAND", "VISA",
                "$AVS.STREETADDRESS", "1 Main St", "$AVS.CITY", "Springfield", "$AVS.STATEPROVINCE", "IL",
                "$AVS.COUNTRYCODE", "US", "$AVS.POSTALCODE", "62701", "$CARDHOLDERNAME", "Jo O'Neil"));
        Host.cassette(varOrder).acceptPayment(new AcceptPaymentRequest(null, false, false, null, null, null), new APIResponse());
        return varOrder;
    }

    @Test
    void newOrderFindsItsAccountByCurrencyAndItsBrand() throws Exception {
        // No commit is needed for these reads; the account is chosen by the order's currency, USD
        // giving A1, and the brand comes from $BRAND.
        OfflineCardOrder varOrder = (OfflineCardOrder) Host.order("O1", card()).getCassetteOrder();
        assertEquals("A1", varOrder.accountNumber());
        assertEquals("VISA", varOrder.getBrand());
        assertEquals("4111111111111111", varOrder.getPan());
    }

    @Test
    void newOrderRefusesMissingDataUnknownAccountAndUndefinedBrand() throws Exception {
        // Null data and a missing $PAN both give 3/1015, a missing $BRAND gives 3/1014 and a
        // missing $EXPIRY 3/1016.
        assertAbort(3, 1015, () -> Host.order("O1", null));
        assertAbort(3, 1015, () -> Host.order("O1", data("$EXPIRY", "1228", "$BRAND", "VISA")));
        assertAbort(3, 1014, () -> Host.order("O1", data("$PAN", "4111111111111111", "$EXPIRY", "1228")));
        assertAbort(3, 1016, () -> Host.order("O1", data("$PAN", "4111111111111111", "$BRAND", "VISA")));
        // A brand not defined for the account gives 2/1014, and a EUR order, for which M1 has no
        // account, gives 2/604.
        assertAbort(2, 1014, () -> Host.order("O1", data("$PAN", "4111111111111111", "$EXPIRY", "1228", "$BRAND", "AMEX")));
        Order varEuroOrder = new Order("M1", "O2", new Amount("EUR", 5000, 2), "1", 5000);
        assertAbort(2, 604, () -> Host.CASSETTE.createCassetteOrder(varEuroOrder, card()));
    }

    @Test
    void commitWritesTheRecordWithPanAndExpiryEncrypted() throws Exception {
        queued("O1");
        Host.commit();
        assertEquals("A1", value("SELECT AccountNumber FROM OFFLINECARDORDER WHERE MerchantNumber = 'M1' AND OrderNumber = 'O1'"));
        String varPan = value("SELECT Pan FROM OFFLINECARDORDER");
        String varExpiry = value("SELECT Expiry FROM OFFLINECARDORDER");
        assertNotNull(varPan);
        // The stored PAN and expiry do not contain the original digits, while AccountNumber is
        // stored as it is.
        assertFalse(varPan.contains("4111111111111111"));
        assertFalse(varExpiry.contains("1228"));
    }

    @Test
    void recordFailuresWriteNoRow() throws Exception {
        // With the key set to null the commit aborts with 56/635 and no row is written; the
        // following reset defines the key again.
        KeyAdmin.defineCryptoKey("OfflineCardCassette", "3DES", null);
        queued("O1");
        assertAbort(56, 635, Host::commit);
        assertNull(value("SELECT OrderNumber FROM OFFLINECARDORDER"));

        Host.reset();
        queued("O1");
        // A second create for the same merchant and order number makes the commit abort with
        // 14/23005, and no order row at all is left.
        Supervisor.getThreadCommitPoint().addToCreateList(Host.order("O1", card()));
        assertAbort(14, 23005, Host::commit);
        assertNull(value("SELECT OrderNumber FROM OFFLINECARDORDER"));
    }

    @Test
    void resurrectedOrderHasItsFieldsBackAndCanBeUpdated() throws Exception {
        queued("O1");
        Host.commit();
        // A new framework order with the same merchant and order number is all
        // resurrectCassetteOrder needs to read the committed record back.
        Order varFrameworkOrder = new Order("M1", "O1", new Amount("USD", 5000, 2), "1", 5000);
        OfflineCardOrder varOrder = (OfflineCardOrder) Host.CASSETTE.resurrectCassetteOrder(varFrameworkOrder);
        // PAN and expiry come back in clear, the amount is 0 because queued's accept approved
        // nothing, and the account is the one chosen at creation.
        assertEquals("4111111111111111|1228|VISA|1 Main St|Springfield|IL|US|62701|Jo O'Neil|0|A1",
                String.join("|", varOrder.getPan(), varOrder.getExpiry(), varOrder.getBrand(), varOrder.getStreetAddress(), varOrder.getCity(),
                        varOrder.getStateProvince(), varOrder.getCountry(), varOrder.getPostalCode(), varOrder.getCardHolder(),
                        String.valueOf(varOrder.getAmount()), varOrder.getAccountNumber()));

        // Attaching the resurrected cassette order before queuing the update is what lets the
        // commit write the new amount, 1200, to AmountApproved.
        varFrameworkOrder.setCassetteOrder(varOrder);
        varOrder.setAmount(1200);
        Supervisor.getThreadCommitPoint().addToUpdateList(varFrameworkOrder);
        Host.commit();
        assertEquals("1200", value("SELECT AmountApproved FROM OFFLINECARDORDER"));
    }

    @Test
    void resurrectionWithoutRecordFails() {
        // With no record for the order, resurrection aborts with 14/23001.
        assertAbort(14, 23001, () -> Host.CASSETTE.resurrectCassetteOrder(new Order("M1", "nothing", new Amount("USD", 1, 2), "1", 1)));
    }

    @Test
    void obscurePanKeepsOnlyTheLastFourDigits() throws Exception {
        // Twelve of the sixteen digits become asterisks, leaving only 1111.
        assertEquals("************1111", ((OfflineCardOrder) Host.order("O1", card()).getCassetteOrder()).getObscurePan());
    }
}
