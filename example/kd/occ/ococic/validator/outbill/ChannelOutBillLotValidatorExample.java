// The start: does the host platform's part for ChannelOutBillLotValidatorNew and no more. It stores
// a few lots, builds a batch of bills, runs the validator over them and prints each bill's messages.
package kd.occ.ococic.validator.outbill;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ChannelOutBillLotValidatorExample {

    public static void main(String[] args) {
        DynamicObject item1 = item(1001L, true);
        DynamicObject item2 = item(1002L, true);
        // Saving appends to a static in-memory list per entity, so L01 (enabled, item 1001) and
        // L02 (disabled, item 1002) stay stored after main returns and add to any lots already
        // saved in the same run, such as the tests' lots.
        BusinessDataServiceHelper.save("ococic_lot", lot(1L, "L01", item1, null, true), lot(2L, "L02", item2, null, false));
        // Rows cover a lot stored for another item, an unstored lot number, a missing item, an
        // empty lot number and an item with lots off. The test expects bill 1's messages for rows
        // 4 and 5 ahead of those for rows 2 and 3, so messages are not in row order.
        ExtendedDataEntity[] bills = {
            bill("A", "1", row(item1, null, "L01"), row(item1, null, "L02"), row(item1, null, "NOPE"), row(null, null, null), row(item1, null, "")),
            bill("A", "2", row(item2, null, "L02"), row(item1, null, "NOPE"), row(item(1003L, false), null, null)),
            bill("B", "1", row(null, null, null))
        };
        List<List<String>> messages = validate(bills);
        for (int i = 0; i < bills.length; i++) {
            System.out.println("bill " + (i + 1) + ": " + messages.get(i));
        }
    }

    /**
     * A new validator for each call keeps earlier calls' messages out. A bill with no message gets
     * an empty list, never null, so the result has one list per bill, in the order given.
     */
    static List<List<String>> validate(ExtendedDataEntity... bills) {
        ChannelOutBillLotValidatorNew validator = new ChannelOutBillLotValidatorNew();
        validator.setDataEntities(bills);
        validator.validate();
        return Arrays.stream(bills).map(validator::getErrorMessages).collect(Collectors.toList());
    }

    static DynamicObject item(long id, boolean enableLot) {
        return new DynamicObject().set("id", id).set("enablelot", enableLot);
    }

    /**
     * Item and aux are kept as objects. Reading itemid_id or auxptyid_id yields their id, or 0L
     * when null, which is how a lot with no aux compares.
     */
    static DynamicObject lot(long id, String number, DynamicObject item, DynamicObject aux, boolean enable) {
        return new DynamicObject().set("id", id).set("number", number).set("itemid", item).set("auxptyid", aux).set("enable", enable);
    }

    static DynamicObject row(DynamicObject item, DynamicObject aux, String lotNumber) {
        return new DynamicObject().set("itemid", item).set("auxptyid", aux).set("lotnumber", lotNumber);
    }

    static ExtendedDataEntity bill(String billStatus, String outDirection, DynamicObject... rows) {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.addAll(Arrays.asList(rows));
        return new ExtendedDataEntity(new DynamicObject().set("billstatus", billStatus).set("outdirection", outDirection).set("billentry", entries));
    }
}
