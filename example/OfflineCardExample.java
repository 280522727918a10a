// The host's part of an example run: it sets up the framework stand-in (stubs/), loads the
// OfflineCard cassette and drives one order through it.

import com.ibm.etill.framework.admin.KeyAdmin;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.AcceptPaymentRequest;
import com.ibm.etill.framework.cassette.CassetteOrder;
import com.ibm.etill.framework.cassette.CloseOrderRequest;
import com.ibm.etill.framework.cassette.DepositRequest;
import com.ibm.etill.framework.cassette.query.CassetteProperty;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.supervisor.Supervisor;
import com.ibm.etill.framework.xdm.OrderQueryRequest;
import com.ibm.etill.framework.xdm.PSServerOrder;
import com.ibm.etill.offlinecardcassette.OfflineCardCassette;
import com.ibm.etill.offlinecardcassette.OfflineCardCassetteQuery;

import java.security.SecureRandom;
import java.sql.Connection;
import java.util.Vector;

public final class OfflineCardExample {
    private static final String MERCHANT = "1001";
    private static final String CURRENCY = "USD";
    private static final String BATCH = "1";

    public static void main(String[] args) throws Exception {
        // With fewer than five arguments the run stops with exit status 2 before it touches the
        // database.
        if (args.length < 5) {
            System.err.println("usage: OfflineCardExample ORDERNUMBER AMOUNT PAN EXPIRY BRAND");
            System.exit(2);
        }
        String varOrderNumber = args[0];
        // Integer.parseInt throws NumberFormatException on a non-integer amount; the same value
        // goes both into the Amount and into the Order as its last argument.
        int varAmount = Integer.parseInt(args[1]);

        // the host's setup: schema, an account, a brand, a batch and the crypto key
        ETillArchive.runScript("/com/ibm/etill/framework/archive/framework.sql");
        ETillArchive.runScript("/com/ibm/etill/offlinecardcassette/OfflineCard.sql");
        try (Connection varConnection = ETillArchive.getConnection()) {
            // The account's currency matches the order's currency, because
            // OfflineCardAccount.retrieveAccount finds an account by merchant number and currency.
            var varStatement = varConnection.prepareStatement("INSERT INTO OFFLINECARDACCOUNT VALUES (?, 'A1', ?, 2300)");
            varStatement.setString(1, MERCHANT);
            varStatement.setString(2, CURRENCY);
            varStatement.executeUpdate();
            varStatement = varConnection.prepareStatement("INSERT INTO OFFLINECARDBATCH VALUES (?, ?, 'FI-1', ?)");
            varStatement.setString(1, MERCHANT);
            varStatement.setString(2, BATCH);
            varStatement.setString(3, CURRENCY);
            varStatement.executeUpdate();
            varStatement = varConnection.prepareStatement("INSERT INTO OFFLINECARDBRAND (MerchantNumber, AccountNumber, BrandId) VALUES (?, 'A1', ?)");
            varStatement.setString(1, MERCHANT);
            varStatement.setString(2, args[4]);
            varStatement.executeUpdate();
        }
        // The key has 24 values, each in 0..255, from SecureRandom, so every run defines a new
        // 3DES key of 24 bytes.
        int[] varKey = new int[24];
        SecureRandom varRandom = new SecureRandom();
        for (int varIndex = 0; varIndex < varKey.length; varIndex++) {
            varKey[varIndex] = varRandom.nextInt(256);
        }
        KeyAdmin.defineCryptoKey("OfflineCardCassette", "3DES", varKey);

        // a new order from its protocol data
        OfflineCardCassette varCassette = new OfflineCardCassette();
        Order varOrder = new Order(MERCHANT, varOrderNumber, new Amount(CURRENCY, varAmount, 2), "1", varAmount);
        ParameterTable varProtocolData = new ParameterTable();
        varProtocolData.put("$PAN", args[2]);
        varProtocolData.put("$EXPIRY", args[3]);
        varProtocolData.put("$BRAND", args[4]);
        // The cassette order is attached to the framework order before any payment work, because
        // OfflineCardPayment reaches it through the payment's order to change the approved amount.
        varOrder.setCassetteOrder(varCassette.createCassetteOrder(varOrder, varProtocolData));
        CassetteOrder varCassetteOrder = varOrder.getCassetteOrder();

        // One response is reused, so each printout shows only the codes the latest step set.
        APIResponse varResponse = new APIResponse();
        varCassetteOrder.acceptPayment(new AcceptPaymentRequest(null, true, false, null, null, varProtocolData), varResponse);
        // A commit follows each step, which writes the changes queued with addToUpdateList on the
        // thread's commit point.
        Supervisor.getThreadCommitPoint().commit();
        Payment varPayment = (Payment) varOrder.allPayments().nextElement();
        System.out.println("accept " + codes(varResponse) + ", order state " + varOrder.getCurrentState() + ", payment state " + varPayment.getCurrentState() + " (approved)");

        // OfflineCardPayment.deposit accepts only a payment in PAYMENT_APPROVED state and
        // otherwise throws ETillAbortOperation with codes 11/204, so this step must come after the
        // accept.
        varCassetteOrder.deposit(new DepositRequest(null, varPayment, varPayment.getAmount(), BATCH, null, null), varResponse);
        Supervisor.getThreadCommitPoint().commit();
        System.out.println("deposit " + codes(varResponse) + ", payment state " + varPayment.getCurrentState() + " (deposited) in batch " + varPayment.getBatchNumber());

        // closePayment takes no response, so no codes are printed for this step.
        varCassetteOrder.closePayment(varPayment);
        Supervisor.getThreadCommitPoint().commit();
        System.out.println("close payment: payment state " + varPayment.getCurrentState() + " (closed)");

        varCassetteOrder.closeOrder(new CloseOrderRequest(null, false, null), varResponse);
        Supervisor.getThreadCommitPoint().commit();
        System.out.println("close order " + codes(varResponse) + ", order state " + varOrder.getCurrentState() + " (closed)");

        // the order query, as the framework runs it for this order
        Vector<PSServerOrder> varOrders = new Vector<>();
        varOrders.addElement(new PSServerOrder(MERCHANT, varOrderNumber));
        // Single quotes in the order number are doubled so they stay inside the SQL literal; for
        // example, O'1 becomes 'O''1'.
        String varWhere = "MerchantName = '" + MERCHANT + "' AND OrderNumber = '" + varOrderNumber.replace("'", "''") + "'";
        new OfflineCardCassetteQuery().query(new OrderQueryRequest(varWhere, false), varOrders);
        System.out.println("order query:");
        for (CassetteProperty varProperty : varOrders.firstElement().getCassetteExtensionObject().getProperties()) {
            System.out.println("  " + varProperty.name() + " = " + varProperty.value());
        }
    }

    /**
     * A step that succeeded prints as 0/0, because the payment and credit methods set both codes
     * to zero.
     */
    private static String codes(APIResponse argResponse) {
        return argResponse.getPrimaryRC() + "/" + argResponse.getSecondaryRC();
    }
}
