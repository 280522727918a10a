-- Stand-in of the payment framework: its payment and credit rows and views, in the owner's schema.
CREATE TABLE ETPAYMENT (MerchantName VARCHAR(64) NOT NULL, OrderNumber VARCHAR(64) NOT NULL, PaymentNumber VARCHAR(64) NOT NULL,
    BatchNumber VARCHAR(64), State INTEGER NOT NULL, PRIMARY KEY (MerchantName, OrderNumber, PaymentNumber));
CREATE TABLE ETCREDIT (MerchantName VARCHAR(64) NOT NULL, OrderNumber VARCHAR(64) NOT NULL, CreditNumber VARCHAR(64) NOT NULL,
    BatchNumber VARCHAR(64), State INTEGER NOT NULL, PRIMARY KEY (MerchantName, OrderNumber, CreditNumber));
CREATE VIEW ETPAYMENTVIEW AS SELECT * FROM ETPAYMENT;
CREATE VIEW ETCREDITVIEW AS SELECT * FROM ETCREDIT;
