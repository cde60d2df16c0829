DELETE FROM userDB.settings
INSERT INTO userDB.settings (_id) VALUES (1)
