-- The Charge table: one row per order, a column for each field of cyou.mrd.sdk.charge.Charge.
CREATE TABLE IF NOT EXISTS Charge (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	uuid VARCHAR(128),
	accountId INT,
	playerId INT,
	tid VARCHAR(128),
	goodsId INT,
	productid VARCHAR(128),
	receipt TEXT,
	billingresult INT,
	addedImoneyState INT,
	finishOrderState INT,
	createTime DATETIME,
	lastUpdateTime DATETIME,
	channel INT,
	imoney INT,
	callWay VARCHAR(32),
	resendTimes INT,
	goodPrice INT,
	accountName VARCHAR(128)
);
