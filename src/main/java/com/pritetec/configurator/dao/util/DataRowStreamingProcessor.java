/*
 * Streams rows to a Callback one step behind: the superclass runs in list mode and appends each
 * new DataRow, which is removed at once, so toReturn holds at most one row. The previous row, now
 * complete, goes to the callback; the final row never does and must be taken from
 * getLastProcessedRow.
 */
package com.pritetec.configurator.dao.util;

import com.bea.core.repackaged.springframework.util.Assert;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DataRowStreamingProcessor extends DataRowAccumulator {

    private DataRow cache = null;
    private Callback callback;

    public DataRow getLastProcessedRow() {
        return cache;
    }

    @Override
    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
        super.mapRow(rs, rowNum);
        if (toReturn.size() != 0) {
            DataRow temp = cache;
            DataRow row = toReturn.remove(0);
            Assert.isTrue(toReturn.size() == 0);
            cache = row;
            if (null != temp) {
                callback.process(temp);
            }
        }
        return null;
    }

    public DataRowStreamingProcessor(Inventory inventory, List<String> inventoryColumnNames, Callback callback) {
        super(inventory, inventoryColumnNames, null);
        this.callback = callback;
    }

    public interface Callback {
        void process(DataRow row);
    }
}
