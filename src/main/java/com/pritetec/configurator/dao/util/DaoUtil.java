/*
 * Static helpers for Spring JDBC data access: row mappers that read one column or a fixed number
 * of columns, converters for BigDecimal result-map entries, and builders that turn values into
 * numbered bind maps or SQL fragments. A data value sits in one of two columns, VALUE_SMALL or
 * VALUE_LARGE. isValueDataLarge picks which column a comparison targets by encoded byte length,
 * and the readers prefer VALUE_SMALL whenever it is non-null. LIKE clauses add escape '!' when the
 * value has an underscore, which pairs with convertToNumberedParameterMap putting '!' before each
 * underscore when asked. SequenceWrapper hands out sequence numbers locally and returns to the
 * database once per increment block.
 */
package com.pritetec.configurator.dao.util;

import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameImpl;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Assert;

public class DaoUtil {

    public static final int MINIMUM_RECORD_COUNT_FOR_UPDATE_DATABASE_STATISTICS = 10000;
    public static final int MAX_IN_CLAUSE_SIZE = 1000;
    public static final String UNDERSCORE = "_";
    public static final String UNDERSCORE_ESCAPE_CHAR = "!";

    public static final int MAXIMUM_LENGTH_VARCHAR2 = 4000;
    /**
     * Works out to 900 characters: even at four bytes per character that is 3600 bytes, below the
     * 4000-byte limit, so isValueDataLarge skips encoding such strings.
     */
    private static final int VALUE_LARGE_SHORTCUT_TEST_SIZE = (MAXIMUM_LENGTH_VARCHAR2 / 4) - 100;
    // Avoid a CLOB read/write if the length is this or less.

    public static final String DATA_VALUE_SMALL = "VALUE_SMALL";
    public static final String DATA_VALUE_LARGE = "VALUE_LARGE";
    public static final int MAXIMUM_LENGTH_SUBSTRING_CLOB = 3998;
    
    /**
     * Large means longer than 900 characters and at least 4000 bytes in the charset Config names,
     * so a value of exactly 4000 bytes counts as large. A null value, an unknown charset or any
     * other failure is rethrown as an Error naming the charset.
     */
    public static boolean isValueDataLarge(String value) {
        try{
          return 
              value.length() > VALUE_LARGE_SHORTCUT_TEST_SIZE &&
              value.getBytes(Config.getDatabaseCharsetUsingJavaCharsetName()).length >= MAXIMUM_LENGTH_VARCHAR2;
        }catch(Throwable t){
          throw new Error("Error checking string length with encoding = "+Config.getDatabaseCharsetUsingJavaCharsetName(),t);
        }
    }
    
    /**
     * Reads the first column as BigDecimal and drops any fraction; the column must not be NULL,
     * since toBigInteger is called on the result directly.
     */
    public final static class BigIntegerRowMapper implements RowMapper<BigInteger> {
        @Override
        public BigInteger mapRow(ResultSet rs, int rowNum) throws SQLException {
            BigDecimal temp = rs.getBigDecimal(1);
            return temp.toBigInteger();
        }
    }

    public final static class TimestampRowMapper implements RowMapper<Timestamp> {
        @Override
        public Timestamp mapRow(ResultSet rs, int rowNum) throws SQLException {
            return rs.getTimestamp(1);
        }
    }

    public final static class YesOrNoAsBooleanRowMapper implements RowMapper<Boolean> {
        @Override
        public Boolean mapRow(ResultSet rs, int rowNum) throws SQLException {
            String yOrN = rs.getString(1);
            return SCUtil.getYesOrNoAsBoolean(yOrN);
        }
    }

    /**
     * Needs columns labelled ID and NAME; a NULL ID becomes 0 because getInt is not followed by a
     * wasNull check.
     */
    public final static class IdAndNameRowMapper implements RowMapper<IdAndName> {
        @Override
        public IdAndName mapRow(ResultSet rs, int rowNum) throws SQLException {
            return new IdAndNameImpl(rs.getInt("ID"), rs.getString("NAME"));
        }
    }

    /**
     * Reads columns 1 through size as ints; NULL columns come back as 0, not null, unlike
     * IntegerRowMapper.
     */
    public final static class IntegerArrayRowMapper implements RowMapper<Integer[]> {
        private final int size;
        public IntegerArrayRowMapper(int size) {
            this.size = size;
        }
        @Override
        public Integer[] mapRow(ResultSet rs, int rowNum) throws SQLException {
            Integer[] toReturn = new Integer[size];
            for(int i = 0; i < size; i++) {
                toReturn[i] = rs.getInt(i+1);
            }
            return toReturn;
        }
    }

    public final static class IntegerRowMapper implements RowMapper<Integer> {
        @Override
        public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
            Integer toReturn = rs.getInt(1);
            // getInt returns 0 for SQL NULL, so wasNull is what tells a real 0 from a missing
            // value.
            if (rs.wasNull()) {
                return null;
            }
            return toReturn;
        }
    }

    /**
     * Reads columns 1 through size; size must not exceed the number of selected columns.
     */
    public final static class StringArrayRowMapper implements RowMapper<String[]> {
        private final int size;
        public StringArrayRowMapper(int size) {
            this.size = size;
        }
        @Override
        public String[] mapRow(ResultSet rs, int rowNum) throws SQLException {
            String[] toReturn = new String[size];
            for(int i = 0; i < size; i++) {
                toReturn[i] = rs.getString(i+1);
            }
            return toReturn;
        }
    }

    public final static class StringRowMapper implements RowMapper<String> {
        @Override
        public String mapRow(ResultSet rs, int rowNum) throws SQLException {
            return rs.getString(1);
        }
    }

    /**
     * Stores value under the decimal string of currentIndex and returns the next index: index 3
     * puts key "3" and returns 4, so calls can be chained.
     */
    public static int addNumberedParameter(Map<String, Object> args, int currentIndex, Object value) {
        args.put(String.valueOf(currentIndex++), value);
        return currentIndex;
    }

    public static Map<String, Object> convertToNumberedParameterMap(List<Object> sqlParameterValues, int currentIndex, boolean isReplaceUnderScoreChar) {
        Map<String, Object> toReturn = new HashMap<String, Object>();
        return convertToNumberedParameterMap(toReturn, sqlParameterValues, currentIndex, isReplaceUnderScoreChar);
    }

    /**
     * Fills initialMap in place, or a new map when it is null, with keys counting up from
     * currentIndex: starting at 1 with three values gives "1", "2", "3". With
     * isReplaceUnderScoreChar set, every underscore in a String gets a '!' before it, so "A_B"
     * becomes "A!_B", matching the escape '!' from getValueLikeSqlClauseForDataValueTable; nulls
     * and non-String values are stored unchanged.
     */
    public static Map<String, Object> convertToNumberedParameterMap(Map<String, Object> initialMap, List<Object> sqlParameterValues, int currentIndex, boolean isReplaceUnderScoreChar) {
        Map<String, Object> toReturn = null;
        if (null != initialMap) {
            toReturn = initialMap;
        } else {
            toReturn = new HashMap<String, Object>();
        }
        for (Object value : sqlParameterValues) {
            if (null != value && value instanceof String){
                String sqlStatementParameterValue = ((String)value);
                boolean hasUnderScoreChar = (sqlStatementParameterValue.indexOf(UNDERSCORE) != -1);
                if (hasUnderScoreChar && isReplaceUnderScoreChar){
                    sqlStatementParameterValue = sqlStatementParameterValue.replaceAll(UNDERSCORE, UNDERSCORE_ESCAPE_CHAR+UNDERSCORE);
                    value = sqlStatementParameterValue;
                }
            }
            currentIndex = DaoUtil.addNumberedParameter(toReturn, currentIndex, value);
        }
        return toReturn;
    }

    /**
     * Result-map numbers are expected as BigDecimal; any other non-null type makes the cast throw
     * ClassCastException. intValue drops the fraction and keeps only the low 32 bits of larger
     * values.
     */
    public static Integer getIntegerFromResultMap(Map<String, Object> map, String key) {
        BigDecimal result = (BigDecimal)map.get(key);
        if (null == result) {
            return null;
        }
        return result.intValue();
    }

    public static Long getLongFromResultMap(Map<String, Object> map, String key) {
        BigDecimal result = (BigDecimal)map.get(key);
        if (null == result) {
            return null;
        }
        return result.longValue();
    }

    public static BigInteger getBigIntegerFromResultMap(Map<String, Object> map, String key) {
        BigDecimal result = (BigDecimal)map.get(key);
        if (null == result) {
            return null;
        }
        return result.toBigInteger();
    }

    public static BigDecimal getBigDecimalFromResultMap(Map<String, Object> map, String key) {
        BigDecimal result = (BigDecimal)map.get(key);
        if (null == result) {
            return null;
        }
        return result;
    }

    /**
     * Replaces each '?' from left to right with " :n ", counting up from startIndex: "a=? and b=?"
     * with 2 gives "a= :2  and b= :3 ". Every '?' is replaced, including any inside quoted
     * literals; the loop ends because the replacement holds no '?'.
     */
    public static String replaceQuestionMarksWithColonPrefixedNumberedParameters(String input, int startIndex) {
        String output = input;
        int index = startIndex;
        while (output.contains("?")) {
            output = output.replaceFirst("\\?", " :"+index+++" ");
        }
        return output;
    }

    /**
     * Spring's Assert.isTrue throws IllegalArgumentException when the list has two or more
     * entries; an empty list gives -1.
     */
    public static int getSingleReturnValueFromListOrNegative1(List<Integer> temp) {
        Assert.isTrue(temp.size() <= 1);
        if (temp.size() == 1) {
            return temp.get(0);
        }
        return -1;
    }

    public static String getSingleReturnValueFromListOrEmptyString(List<String> temp) {
        Assert.isTrue(temp.size() <= 1);
        if (temp.size() == 1) {
            return temp.get(0);
        }
        return "";
    }

    /**
     * Same rule for any type; the assertion message includes the list contents, and an empty list
     * yields null.
     */
    public static <T> T getSingleReturnValueFromListOrNull(List<T> temp) {
        Assert.isTrue(temp.size() <= 1, "Expected a 0 or 1 element list, but instead recieved the following " + temp.size() + " item list: " + temp);
        if (temp.size() == 1) {
            return temp.get(0);
        }
        return null;
    }
    
    /**
     * Every line, including the last, gets a trailing newline; an empty list yields an empty
     * string.
     */
    public static String concatenateStringLinesWithNewLinesAdded(List<String> lines) {
        StringBuffer toReturn = new StringBuffer();
        for(String line : lines) {
            toReturn.append(line).append("\n");
        }
        return toReturn.toString();
    }

    /**
     * init must run before getNextValue, because current is null until then. The fields change on
     * every call without synchronization, so one instance should not be shared across threads.
     */
    public static class SequenceWrapper {
        private int increment = -1;
        private BigInteger current = null;
        private int incrementCounter = -1;
        private String sequenceName = null;
        private MiscDao miscDao = null;

        public SequenceWrapper(MiscDao miscDao, String sequenceName) {
            this.sequenceName = sequenceName;
            this.miscDao = miscDao;
        }

        /**
         * With increment 20 and init fetching 100, calls return 101 through 119; the 20th call
         * finds incrementCounter at 1, fetches a fresh value (say 120), steps back one and forward
         * again, and returns 120.
         */
        public BigInteger getNextValue() {
            if (incrementCounter == 1) {
                updateSequence();
                current = current.subtract(BigInteger.ONE);
                incrementCounter = increment;
            }
            current = current.add(BigInteger.ONE);
            incrementCounter--;
            return current;
        }

        /**
         * Reads the increment for the schema of the project held by CurrentProjectContextHolder,
         * so a project context must be set when this runs.
         */
        public void init() {
            increment = miscDao.getSequenceIncrement(CurrentProjectContextHolder.getProject().getSchemaName(), sequenceName);
            updateSequence();
            incrementCounter = increment;
        }

        private void updateSequence() {
            current = miscDao.getNextSequenceValue(sequenceName);
        }
    }

    public static class InjectorTypeAndID {
        private String type = null;
        private Integer id = null;
        public InjectorTypeAndID(String type, Integer id) {
            this.id = id;
            this.type = type;
        }
        public Integer getID() {
            return id;
        }
        public String getType() {
            return type;
        }
    }

    /**
     * Takes the first non-null action id in a fixed order: script, scenario, navigation, then
     * ACTION_REVERSE_NAVIGATION_ID. A script id is typed "API" when script_type equals API in any
     * case, otherwise "SCR"; the other columns give "SCN", "NAV" and "API". If all four are NULL
     * an Error is thrown; id is used only in its message.
     */
    public static InjectorTypeAndID getInjectorTypeAndID(int id, ResultSet rs) throws SQLException {
            Integer actionScriptID = rs.getInt("ACTION_SCRIPT_ID");
            if (rs.wasNull()) {
                actionScriptID = null;
            }
            Integer actionScenarioID = rs.getInt("ACTION_SCENARIO_ID");
            if (rs.wasNull()) {
                actionScenarioID = null;
            }
            Integer actionNavigationID = rs.getInt("ACTION_NAVIGATION_ID");
            if (rs.wasNull()) {
                actionNavigationID = null;
            }
            Integer actionApiScriptId = rs.getInt("ACTION_REVERSE_NAVIGATION_ID");
            if (rs.wasNull()) {
                actionApiScriptId = null;
            }
            
            String scriptType = rs.getString("script_type");
            if (rs.wasNull()) {
            	scriptType = null;
            }

            InjectorTypeAndID toReturn = null;
            if (null != actionScriptID) {
            	if(scriptType!= null && scriptType.equalsIgnoreCase("API"))
            		toReturn = new InjectorTypeAndID("API", actionScriptID);
            	else
            		toReturn = new InjectorTypeAndID("SCR", actionScriptID);
            } else if (null != actionScenarioID) {
                toReturn = new InjectorTypeAndID("SCN", actionScenarioID);
            } else if (null != actionNavigationID) {
                toReturn = new InjectorTypeAndID("NAV", actionNavigationID);
            } else if (null != actionApiScriptId) {
                toReturn = new InjectorTypeAndID("API", actionApiScriptId);
            } else {
                throw new Error("Corrupt database - all action IDs were null for id = " + id);
            }
            return toReturn;
    }

    /**
     * getInt yields 0 for NULL, so wasNull turns that case into null.
     */
    public static Integer getNullableIntegerFromSQLResultSet(ResultSet rs, String nameToRetrieve) throws SQLException {
        Integer toReturn = rs.getInt(nameToRetrieve);
        if (rs.wasNull()) {
            toReturn = null;
        }
        return toReturn;
    }

    /**
     * Passes count copies of "?" to SCUtil.getDelimitedList with a "," argument; a negative count
     * makes Collections.nCopies throw IllegalArgumentException.
     */
    public static String getDelimitedQuestionMarkList(int count) {
        return SCUtil.getDelimitedList(Collections.nCopies(count, "?"), "", ",");
    }

    /**
     * VALUE_SMALL wins whenever it is non-null; VALUE_LARGE is read only otherwise.
     */
    public final static class DataValueStringRowMapper implements RowMapper<String> {
        @Override
        public String mapRow(ResultSet rs, int rowNum) throws SQLException {
            String small = rs.getString(DaoUtil.DATA_VALUE_SMALL);
            if (small != null) {
                return small;
            }
            return rs.getString(DaoUtil.DATA_VALUE_LARGE);
        }
    }

    /**
     * Same precedence for a column-to-value map; both entries are cast to String, so a non-String
     * entry throws ClassCastException.
     */
    public static String getDataValueFromResultMap(Map<String, Object> map) {
        String small = (String)map.get(DATA_VALUE_SMALL);
        if (small != null) {
            return small;
        }
        return (String)map.get(DATA_VALUE_LARGE);
    }

    public static String getDataValueFromResultSet(ResultSet rs) {
      return getDataValueFromResultSet(rs, DaoUtil.DATA_VALUE_SMALL, DaoUtil.DATA_VALUE_LARGE);
    }

    /**
     * Reads by the given column labels; any exception from the ResultSet is rethrown wrapped in an
     * Error.
     */
    public static String getDataValueFromResultSet(ResultSet rs, String valueSmallName, String valueLargeName) {
        try {
            String dataValue = rs.getString(valueSmallName);
            if (dataValue == null) {
                dataValue = rs.getString(valueLargeName);
            }
            return dataValue;
        }
        catch (Exception e) {
            throw new Error(e);
        }
    }

    /**
     * Passes a null argument name, so the clause binds with a positional '?'.
     */
    public static String getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue(String dataValueTableNameAbbreviation, boolean caseInsensitiveComparison, String value) {
        return getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue(dataValueTableNameAbbreviation, caseInsensitiveComparison, null, value);
    }

    /**
     * The value is only measured, never placed in the SQL: under the large threshold the clause
     * compares VALUE_SMALL with '=', otherwise it uses dbms_lob.compare on VALUE_LARGE. A '.' is
     * appended to the alias when missing, so "dv" and "dv." both give dv.VALUE_SMALL. With alias
     * dv, case-insensitive and argNameOne "v", a short value gives roughly (UPPER(dv.VALUE_SMALL)
     * = UPPER(:v)). A null value makes isValueDataLarge throw an Error.
     */
    public static String getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue(String dataValueTableNameAbbreviation, boolean caseInsensitiveComparison, String argNameOne, String value) {
        if (dataValueTableNameAbbreviation == null) {
            dataValueTableNameAbbreviation = "";
        }
        if (!dataValueTableNameAbbreviation.isEmpty() && !dataValueTableNameAbbreviation.endsWith(".")) {
            dataValueTableNameAbbreviation += ".";
        }
        String valueSmall = dataValueTableNameAbbreviation + DATA_VALUE_SMALL;
        String valueLarge = dataValueTableNameAbbreviation + DATA_VALUE_LARGE;
        String smallQuestionMark = " ? ";
        String largeQuestionMark = " ? ";
        if (null != argNameOne) {
            smallQuestionMark = "  :" + argNameOne + " ";
            largeQuestionMark = "  :" + argNameOne + " ";
        }
        String upperSmall = " " + valueSmall + " ";
        String upperLarge = " " + valueLarge + " ";
        String upperSmallComparedTo = smallQuestionMark;
        String upperLargeComparedTo = largeQuestionMark;
        if (caseInsensitiveComparison) {
            upperSmall = " UPPER(" + valueSmall + ") ";
            upperLarge = " UPPER(" + valueLarge + ") ";
            upperSmallComparedTo = " UPPER(" + smallQuestionMark + ") ";
            upperLargeComparedTo = " UPPER(" + largeQuestionMark + ") ";
        }
        if (!isValueDataLarge(value)) {
            return "(" + upperSmall + " = " + upperSmallComparedTo + ")";
        }
        // Here the bind is the named argument when argNameOne is given, else a positional "?".
        return "(dbms_lob.compare(" + upperLarge + ", " + upperLargeComparedTo + ") = 0)";
    }

    /**
     * Matches in either column, each guarded by "is not null", and appends the comparison value
     * twice to sqlStatementParameterValues, in the order of the two '?' marks. The value is added
     * unescaped, and uppercased only for case-insensitive matching; the '!' before underscores has
     * to come later from convertToNumberedParameterMap with isReplaceUnderScoreChar set. A null
     * valueForComparison throws NullPointerException on the first line.
     */
    public static String getValueLikeSqlClauseForDataValueTable(String dataValueTableNameAbbreviation, boolean caseInsensitiveComparison, String valueForComparison, List<Object> sqlStatementParameterValues) {
        boolean hasUnderScoreChar = (valueForComparison.indexOf(UNDERSCORE) != -1);

        if (dataValueTableNameAbbreviation == null) {
            dataValueTableNameAbbreviation = "";
        }
        if (!dataValueTableNameAbbreviation.isEmpty() && !dataValueTableNameAbbreviation.endsWith(".")) {
            dataValueTableNameAbbreviation += ".";
        }
        String valueSmall = dataValueTableNameAbbreviation + DATA_VALUE_SMALL;
        String valueLarge = dataValueTableNameAbbreviation + DATA_VALUE_LARGE;

        String upperSmall = " " + valueSmall + " ";
        String upperLarge = " " + valueLarge + " ";

        String upperValueForComparison = valueForComparison;

        if (caseInsensitiveComparison) {
            upperSmall = " UPPER(" + valueSmall + ") ";
            upperLarge = " UPPER(" + valueLarge + ") ";
            upperValueForComparison = valueForComparison.toUpperCase();
        }

        String toReturn = "";
        toReturn += " ( ( ";
        toReturn += valueSmall + " is not null AND " + upperSmall + " LIKE ? ";
        sqlStatementParameterValues.add(upperValueForComparison);
        if (hasUnderScoreChar) {
            toReturn += " escape '!' ";
        }
        toReturn += " ) OR ( ";
        toReturn += valueLarge + " is not null AND " + upperLarge + " LIKE ? ";
        sqlStatementParameterValues.add(upperValueForComparison);
        if (hasUnderScoreChar) {
            toReturn += " escape '!' ";
        }

        toReturn += " ) ) ";

        return toReturn;    
    }
     
    /**
     * Builds ( inclusive_filter = ? or inclusive_filter = ? ) with one bind per filter, appended
     * to sqlParameterValues in the same order; a prefix such as "d" gives d.inclusive_filter.
     * filters should be non-empty, since an empty list returns only the parentheses.
     */
    public static StringBuffer getLabelsWhereClause(List<String> filters, List<Object> sqlParameterValues, String prefix) {

        StringBuffer result = new StringBuffer("");

        result.append(" ( ");
        for (int i = 0; i < filters.size(); i++) {
            if (prefix != null) {
                result.append(prefix).append(".").append("inclusive_filter");
            } else {
                result.append("inclusive_filter");
            }
            result.append(" = ? ");
            sqlParameterValues.add(filters.get(i));
            if (i + 1 < filters.size()) {
                result.append(" or ");
            }
        }
        result.append(" ) ");
        return result;
    }

}
