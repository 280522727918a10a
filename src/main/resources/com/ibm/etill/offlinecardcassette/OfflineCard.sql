-- The OfflineCard cassette's tables and views. Run in the database owner's schema, after the
-- framework's own tables and views (ETPAYMENTVIEW, ETCREDITVIEW) exist.
CREATE TABLE OFFLINECARDORDER (MerchantNumber VARCHAR(64) NOT NULL, OrderNumber VARCHAR(64) NOT NULL,
    AccountNumber VARCHAR(64), AmountApproved INTEGER, Pan VARCHAR(128), Expiry VARCHAR(128), Brand VARCHAR(64),
    StreetAddress VARCHAR(256), City VARCHAR(128), StateProvince VARCHAR(128), Country VARCHAR(64),
    PostalCode VARCHAR(32), CardHolder VARCHAR(256), PRIMARY KEY (MerchantNumber, OrderNumber));
CREATE TABLE OFFLINECARDPAYMENT (MerchantNumber VARCHAR(64) NOT NULL, OrderNumber VARCHAR(64) NOT NULL,
    PaymentNumber VARCHAR(64) NOT NULL, AuthCode VARCHAR(64), DeclineReason VARCHAR(64), AVSCode VARCHAR(64),
    PRIMARY KEY (MerchantNumber, OrderNumber, PaymentNumber));
CREATE TABLE OFFLINECARDCREDIT (MerchantNumber VARCHAR(64) NOT NULL, OrderNumber VARCHAR(64) NOT NULL,
    CreditNumber VARCHAR(64) NOT NULL, AuthCode VARCHAR(64), DeclineReason VARCHAR(64),
    PRIMARY KEY (MerchantNumber, OrderNumber, CreditNumber));
CREATE TABLE OFFLINECARDACCOUNT (MerchantNumber VARCHAR(64) NOT NULL, AccountNumber VARCHAR(64) NOT NULL,
    Currency VARCHAR(3) NOT NULL, BatchCloseTime INTEGER, PRIMARY KEY (MerchantNumber, AccountNumber));
CREATE TABLE OFFLINECARDBRAND (MerchantNumber VARCHAR(64) NOT NULL, AccountNumber VARCHAR(64) NOT NULL,
    BrandId VARCHAR(64) NOT NULL, BrandEnabled INTEGER DEFAULT 1 NOT NULL, BrandActive INTEGER DEFAULT 1 NOT NULL,
    BrandValid INTEGER DEFAULT 1 NOT NULL, BrandPending INTEGER DEFAULT 0 NOT NULL, BrandMessagesKey VARCHAR(256),
    PRIMARY KEY (MerchantNumber, AccountNumber, BrandId));
CREATE TABLE OFFLINECARDBATCH (MerchantNumber VARCHAR(64) NOT NULL, BatchNumber VARCHAR(64) NOT NULL,
    FIBatchId VARCHAR(64), Currency VARCHAR(3), PRIMARY KEY (MerchantNumber, BatchNumber));

CREATE VIEW OfflcOrderView AS SELECT MerchantNumber AS MerchantName, OrderNumber, AccountNumber, AmountApproved,
    Pan, Expiry, Brand, StreetAddress, City, StateProvince, Country, PostalCode, CardHolder FROM OFFLINECARDORDER;
CREATE VIEW OfflcPaymentView AS SELECT MerchantNumber AS MerchantName, OrderNumber, PaymentNumber, AuthCode,
    DeclineReason, AVSCode FROM OFFLINECARDPAYMENT;
CREATE VIEW OfflcCreditView AS SELECT MerchantNumber AS MerchantName, OrderNumber, CreditNumber, AuthCode,
    DeclineReason FROM OFFLINECARDCREDIT;
CREATE VIEW OfflcPayBatView AS SELECT V.*, P.BatchNumber FROM OfflcPaymentView V JOIN ETPAYMENTVIEW P
    ON P.MerchantName = V.MerchantName AND P.OrderNumber = V.OrderNumber AND P.PaymentNumber = V.PaymentNumber;
CREATE VIEW OfflcCreBatView AS SELECT V.*, C.BatchNumber FROM OfflcCreditView V JOIN ETCREDITVIEW C
    ON C.MerchantName = V.MerchantName AND C.OrderNumber = V.OrderNumber AND C.CreditNumber = V.CreditNumber;
CREATE VIEW OfflcBatchView AS SELECT MerchantNumber AS MerchantName, BatchNumber, FIBatchId, Currency FROM OFFLINECARDBATCH;
CREATE VIEW OfflcAccountView AS SELECT MerchantNumber, AccountNumber, Currency, BatchCloseTime FROM OFFLINECARDACCOUNT;
CREATE VIEW OfflcBrandView AS SELECT MerchantNumber, AccountNumber, BrandId, BrandEnabled, BrandActive, BrandValid,
    BrandPending, BrandMessagesKey FROM OFFLINECARDBRAND;
