CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(50));

-- Statements for DbQueryLoader: for each namespace and statement id the latest CHNG_DT wins.
CREATE TABLE QUERY (NAMESPACE VARCHAR(100), STMT_ID VARCHAR(100), STMT VARCHAR(1000), CHNG_DT TIMESTAMP);
INSERT INTO QUERY VALUES ('db', 'selectName', '<select id="selectName" resultType="string">SELECT NAME FROM ITEM WHERE ID = #{id}</select>', TIMESTAMP '2026-02-01 00:00:00');
INSERT INTO QUERY VALUES ('db', 'selectName', '<select id="selectName" resultType="string">SELECT ''stale'' FROM ITEM WHERE ID = #{id}</select>', TIMESTAMP '2026-01-01 00:00:00');
INSERT INTO QUERY VALUES ('db', 'insertItem', '<insert id="insertItem">INSERT INTO ITEM (ID, NAME) VALUES (#{id}, #{name})</insert>', TIMESTAMP '2026-01-01 00:00:00');
