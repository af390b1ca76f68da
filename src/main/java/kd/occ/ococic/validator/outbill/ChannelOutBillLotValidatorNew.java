/*
 * Checks lot numbers on the "billentry" rows of bills whose status is "A", in two passes over the
 * same entities. The first pass reports rows with no item or with an empty lot number, and
 * collects item/aux/lot keys for lot-enabled rows. Those keys are combined into one query on
 * "ococic_lot", which fills maps from lot number to "item-aux" strings. The second pass checks
 * each row against these maps: a disabled lot is reported for any direction, while a missing or
 * mismatched lot is reported only when "outdirection" is "1". The query pass must run first,
 * because it fills searchKeys and lotIdIsNull for the checks.
 */
package kd.occ.ococic.validator.outbill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ChannelOutBillLotValidatorNew extends AbstractValidator {
    /**
     * Keys of the form "itemId,auxId,lotNumber", with auxId 0 when the row has no aux property,
     * e.g. "101,0,L01"; validate rebuilds this list on each call.
     */
    private List<String> searchKeys;
    /**
     * Holds the rows whose lot-enabled item has an empty lot number.
     */
    private Set<DynamicObject> lotIdIsNull = new HashSet<>(1);

    public void validate(){

        //找出所有的批号<商品ID，辅助属性，批号编码>，按照商品id，辅助属性ID和批号编码查询批号，并存在Map中
        int size = 0;
        // The sum covers every bill, including those skipped later for status, and is used only as
        // the initial capacity.
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObjectCollection entries = dataEntity.getDataEntity().getDynamicObjectCollection("billentry");
            size += entries.size();
        }
        searchKeys = new ArrayList<>(size);
        Map<String, List<String>> allLotNumberAndItemidsMap = new HashMap<>(size);
        Map<String, List<String>> disAbleLotNumberAndItemidsMap = new HashMap<>(size);

        //根据批号分录，查询所有批号集合
        queryLotMainFileByEntities(this.dataEntities, allLotNumberAndItemidsMap, disAbleLotNumberAndItemidsMap);

        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject entity = dataEntity.getDataEntity();
            String billStatus = entity.getString("billstatus");
            if (!"A".equalsIgnoreCase(billStatus)){
                continue;
            }
            boolean isForwardDirection = "1".equals(entity.getString("outdirection"));
            DynamicObjectCollection entries = entity.getDynamicObjectCollection("billentry");
            int i=0;
            for (DynamicObject entry : entries) {
                i++;
                //商品为空已经在商品非空校验的时候校验，此处只过滤校验
                DynamicObject item = entry.getDynamicObject("itemid");
                // Rows with no item were already reported during the query pass, so this pass
                // skips them to avoid a second message.
                if(null == item || !item.getBoolean("enablelot")){
                    continue;
                }
                // The lookup is by lot number alone; the list holds one "item-aux" entry per lot
                // record with that number, so several items can share a number.
                List<String> allItemIds = allLotNumberAndItemidsMap.get(entry.getString("lotnumber"));
                //已禁用的批号
                List<String> disableLotIds = disAbleLotNumberAndItemidsMap.get(entry.getString("lotnumber"));
                long currentItemId = item.getLong("id");
                long auxId = 0;
                DynamicObject aux = entry.getDynamicObject("auxptyid");
                if(null != aux){
                    auxId = aux.getLong("id");
                }
                // Must match the "item-aux" format built in searchLotMainFiles; for example, item
                // 101 with no aux gives "101-0".
                String value = currentItemId + "-" + auxId;
                // The disabled check runs before the direction test, so it applies to both
                // directions, and it stops any further message for the row.
                if(!CollectionUtils.isEmpty(disableLotIds) && disableLotIds.contains(value)){
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%s行，存在禁用的批号，请检查。", "ChannelOutBillLotValidatorNew_0", "occ-ococic-opplugin", new Object[0]), i));
                    continue;
                }
                if (isForwardDirection){
                    if(CollectionUtils.isEmpty(allItemIds)){
                        // An empty lot number was already reported in the query pass, so skipping
                        // here avoids also reporting it as nonexistent.
                        if (lotIdIsNull.contains(entry)){
                            continue;
                        }
                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%s行，批号不存在，请检查。", "ChannelOutBillLotValidatorNew_1", "occ-ococic-opplugin", new Object[0]), i));
                        continue;
                    }
                    // A lot with this number exists, but only for another item or aux combination.
                    if(!allItemIds.contains(value)){
                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%s行，批号不一致，请检查。", "ChannelOutBillLotValidatorNew_2", "occ-ococic-opplugin", new Object[0]), i));
                        continue;
                    }
                }
            }
        }
    }

    private void queryLotMainFileByEntities(ExtendedDataEntity[] dataEntities, Map<String, List<String>> allLotNumberAndItemidsMap, Map<String, List<String>> disAbleLotNumberAndItemidsMap) {
        // One builder is reused for every row and cleared after each key is added.
        StringBuilder key = new StringBuilder();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject entity = dataEntity.getDataEntity();
            String  billStatus = entity.getString("billstatus");
            if(!"A".equalsIgnoreCase(billStatus)){
                continue;
            }
            DynamicObjectCollection entries = entity.getDynamicObjectCollection("billentry");
            int i=0;
            for (DynamicObject entry : entries) {
                i++;
                DynamicObject item = entry.getDynamicObject("itemid");
                if(null == item){
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%s行，未选择商品，请检查。", "ChannelOutBillLotValidatorNew_3", "occ-ococic-opplugin", new Object[0]), i));
                    continue;
                }
                if(!item.getBoolean("enablelot")){
                    continue;
                }
                String lotNumber = entry.getString("lotnumber");
                // The row is recorded so that validate can tell an empty lot number apart from a
                // lot that does not exist.
                if (StringUtils.isEmpty(lotNumber)) {
                    lotIdIsNull.add(entry);
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%s行，未填写批号，请检查。", "ChannelOutBillLotValidatorNew_4", "occ-ococic-opplugin", new Object[0]), i));
                    continue;
                }
                Long itemId = (Long)item.getPkValue();
                key.append(itemId);
                Object auxpty = entry.get("auxptyid");
                if (auxpty instanceof DynamicObject) {
                    Long auxptyId = (Long)((DynamicObject)auxpty).getPkValue();
                    key.append(',').append(auxptyId);
                } else {
                    key.append(',').append(0);
                }
                key.append(',').append(lotNumber);
                this.searchKeys.add(key.toString());
                key.setLength(0);
            }
        }
        // Skipping the query when there are no keys matters, because searchLotMainFiles reads
        // element 0 unconditionally.
        if(!CollectionUtils.isEmpty(this.searchKeys)){
            searchLotMainFiles(this.searchKeys, allLotNumberAndItemidsMap, disAbleLotNumberAndItemidsMap);
        }
    }

    private void searchLotMainFiles(List<String> searchKeys, Map<String, List<String>> allLotNumberAndItemidsMap, Map<String, List<String>> disAbleLotNumberAndItemidsMap) {
        // A split limit of 3 keeps any commas inside the lot number, so "101,0,A,B" becomes "101",
        // "0" and "A,B".
        String[] keySplit0 = searchKeys.get(0).split(",", 3);
        QFilter master = new QFilter("itemid", "=", Long.valueOf(keySplit0[0])).and("auxptyid", "=", Long.valueOf(keySplit0[1])).and("number", "=", keySplit0[2]);

        // Each key adds an OR branch of three equality tests, so one load covers every row.
        for(int i = 1; i < searchKeys.size(); ++i) {
            String[] keySplit = searchKeys.get(i).split(",", 3);
            master.or(new QFilter("itemid", "=", Long.valueOf(keySplit[0])).and("auxptyid", "=", Long.valueOf(keySplit[1])).and("number", "=", keySplit[2]));
        }

        DynamicObject[] lots = BusinessDataServiceHelper.load("ococic_lot", "id,number,itemid,enable,auxptyid", master.toArray());
        if (null != lots && lots.length > 0) {
            for (DynamicObject lot : lots) {
                String key = lot.getString("number");
                // The id fields are read by their "_id" names, so the value lines up with the
                // "item-aux" string built in validate.
                String value = lot.getString("itemid_id") + "-" + lot.getString("auxptyid_id");
                boolean isEnable = lot.getBoolean("enable");
                // Disabled lots go into both maps, so a disabled lot still counts as existing when
                // validate checks for a missing lot.
                allLotNumberAndItemidsMap.putIfAbsent(key, new ArrayList<>());
                allLotNumberAndItemidsMap.get(key).add(value);
                if (!isEnable){
                    disAbleLotNumberAndItemidsMap.putIfAbsent(key, new ArrayList<>());
                    disAbleLotNumberAndItemidsMap.get(key).add(value);
                }
            }
        }
    }
}
