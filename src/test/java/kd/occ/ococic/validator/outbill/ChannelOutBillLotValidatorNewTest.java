/*
 * Checks ChannelOutBillLotValidatorNew through the example's validate helper and compares each
 * bill's messages with exact lists, so message order matters. Three lots are saved once before all
 * tests: T1 enabled for ITEM1 without aux, T2 enabled for ITEM1 with AUX, and T3 disabled for
 * ITEM2. The lot store is static, so the lots saved by the example's main stay in it as well. They
 * belong to other items and numbers, so they leave these cases alone.
 */
package kd.occ.ococic.validator.outbill;

import static kd.occ.ococic.validator.outbill.ChannelOutBillLotValidatorExample.bill;
import static kd.occ.ococic.validator.outbill.ChannelOutBillLotValidatorExample.item;
import static kd.occ.ococic.validator.outbill.ChannelOutBillLotValidatorExample.lot;
import static kd.occ.ococic.validator.outbill.ChannelOutBillLotValidatorExample.row;
import static kd.occ.ococic.validator.outbill.ChannelOutBillLotValidatorExample.validate;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class ChannelOutBillLotValidatorNewTest {
    private static final DynamicObject ITEM1 = item(11L, true);
    private static final DynamicObject ITEM2 = item(12L, true);
    private static final DynamicObject AUX = new DynamicObject().set("id", 21L);

    @BeforeAll
    static void saveLots() {
        BusinessDataServiceHelper.save("ococic_lot", lot(31L, "T1", ITEM1, null, true), lot(32L, "T2", ITEM1, AUX, true), lot(33L, "T3", ITEM2, null, false));
    }

    @Test
    void examplePrintsEachBillsMessages() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Output is captured as UTF-8, and System.out is put back in finally even if main throws,
        // so later tests still print to the console.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            ChannelOutBillLotValidatorExample.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        assertEquals("bill 1: [第4行，未选择商品，请检查。, 第5行，未填写批号，请检查。, 第2行，批号不一致，请检查。, 第3行，批号不存在，请检查。]\n"
                + "bill 2: [第1行，存在禁用的批号，请检查。]\nbill 3: []\n", out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void reportsEachRuleWithItsRowNumber() {
        // Rows 1, 2 and 8 expect no message: T1 fits ITEM1 with no aux, T2 fits ITEM1 with AUX,
        // and item 13 has lots off. Row 7 pairs ITEM2 with T1, which is ITEM1's lot.
        assertEquals(List.of(List.of("第3行，未选择商品，请检查。", "第4行，未填写批号，请检查。", "第5行，存在禁用的批号，请检查。",
                "第6行，批号不存在，请检查。", "第7行，批号不一致，请检查。")),
                validate(bill("A", "1", row(ITEM1, null, "T1"), row(ITEM1, AUX, "T2"), row(null, null, null), row(ITEM1, null, ""),
                        row(ITEM2, null, "T3"), row(ITEM1, null, "NOPE"), row(ITEM2, null, "T1"), row(item(13L, false), null, null))));
    }

    @Test
    void otherStatusGetsNoneAndOtherDirectionOnlyTheDisabledLot() {
        // Status B gets no message even for a row without an item. Direction 2 reports only the
        // disabled T3, not the unknown or mismatched lot.
        assertEquals(List.of(List.of(), List.of("第1行，存在禁用的批号，请检查。")),
                validate(bill("B", "1", row(null, null, null), row(ITEM1, null, "NOPE")),
                        bill("A", "2", row(ITEM2, null, "T3"), row(ITEM1, null, "NOPE"), row(ITEM2, null, "T1"))));
    }

    @Test
    void emptyLotNumberOnlySkipsItsOwnRow() {
        // Each bill's messages stay separate: an empty lot number in the first bill does not stop
        // the unknown-lot check in the second.
        assertEquals(List.of(List.of("第1行，未填写批号，请检查。"), List.of("第1行，批号不存在，请检查。")),
                validate(bill("A", "1", row(ITEM1, null, "")), bill("A", "1", row(ITEM1, null, "NOPE"))));
    }
}
