/*
 * An ordered list of data sources parsed from one encoded string. Each token becomes a
 * TScriptDataSource through loadDetails, and sources can be looked up by their ID.
 */
package com.pritetec.configurator.generation;

import java.util.ArrayList;

public class TScriptDataSources extends ArrayList<TScriptDataSource> {

    public TScriptDataSource dataSource(int index) {
    	return get(index);
    }

    /**
     * Returns the first source with that ID, or null.
     */
    public TScriptDataSource findDataSourceID(int ID) {
        for (int i = 0; i < size(); i++) {
            if (dataSource(i).getMapSourceID() == ID) {
                return dataSource(i);
            }
        }
        return null;
    }

    /**
     * Appends to the list without clearing it. Tokens are split on spaces, with double-quoted
     * phrases kept whole. Any exception is printed and stops the loop, so sources parsed before
     * the failure stay in the list.
     */
    public void setDataSourcesStr(String value) {
        try {
            TTntStringList tmpSources = new TTntStringList();
            Utils.decodeLineElements(value, tmpSources, true);
            for (int i = 0; i < tmpSources.size(); i++) {
                String so = tmpSources.get(i);
                TScriptDataSource tmpSource = new TScriptDataSource();
                tmpSource.loadDetails(so);
                this.add(tmpSource);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
