// Stand-in for the host platform's BusinessDataServiceHelper: each entity's rows are kept in memory
// instead of the platform's database.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();

    public static void save(String entityName, DynamicObject... rows) {
        ROWS.computeIfAbsent(entityName, k -> new ArrayList<>()).addAll(Arrays.asList(rows));
    }

    /**
     * Gives the rows that match every filter, with all their properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return ROWS.getOrDefault(entityName, new ArrayList<>()).stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .toArray(DynamicObject[]::new);
    }
}
