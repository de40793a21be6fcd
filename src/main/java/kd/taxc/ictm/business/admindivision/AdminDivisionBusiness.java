/*
 * Provides lookups for administrative divisions: a new list of the four municipality names, loaded
 * from localized resources; single-record loads of countries and divisions by id; and an upward
 * walk through a division's parents that returns the ids and names of the levels at or above a
 * cut-off, from the top level down.
 */
package kd.taxc.ictm.business.admindivision;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AdminDivisionBusiness {

    /**
     * 直辖市名称
     */
    public static List<String> getMunicipalityNames()
    {
        List<String> list=new ArrayList<>();
        list.add(ResManager.loadKDString("北京市","AdminDivisionBusiness_0", "taxc-ictm"));
        list.add(ResManager.loadKDString("上海市","AdminDivisionBusiness_1", "taxc-ictm"));
        list.add(ResManager.loadKDString("天津市","AdminDivisionBusiness_2", "taxc-ictm"));
        list.add(ResManager.loadKDString("重庆市","AdminDivisionBusiness_3", "taxc-ictm"));
        return list;
    }

    public static DynamicObject getCountryById(Long countryId) {
        return BusinessDataServiceHelper.loadSingle(countryId, "bd_country");
    }

    public static DynamicObject getAdminDivisionById(Long adminDivisionId) {
        return BusinessDataServiceHelper.loadSingle(adminDivisionId, "bd_admindivision");
    }


    /**
     * 从当前地区逐级向上查找，收集层级不超过 saveLevel 的地区id和名称（按从高到低层级排列）
     *
     * @param adminDivision 地区
     * @param saveLevel 保留的最大层级
     * @return 地区id列表和名称列表
     */
    public static Tuple<List<Long>, List<String>> getAllLevelAdminDivisionById(DynamicObject adminDivision, int saveLevel) {
        // Walks parent links until a level-1 record is reached, inserting at index 0 so the
        // highest level comes first. For a level-3 record with saveLevel 2, the record itself is
        // skipped, and then its level-2 parent and level-1 grandparent are added, giving names
        // [level 1, level 2].
        int level = adminDivision.getInt("level");
        List<Long> ids = new ArrayList<>(level);
        List<String> names = new ArrayList<>(level);
        if (level <= saveLevel) {
            ids.add(0, adminDivision.getLong("id"));
            names.add(0, adminDivision.getString("name"));
        }
        while (level > 1) {
            // Each step loads the parent with a separate query. The starting record's name comes
            // from getString, while each ancestor's name is its locale value.
            adminDivision = AdminDivisionBusiness.getAdminDivisionById(adminDivision.getLong("parent.id"));
            level = adminDivision.getInt("level");
            if (level <= saveLevel) {
                ids.add(0, adminDivision.getLong("id"));
                names.add(0, adminDivision.getLocaleString("name").getLocaleValue());
            }
        }
        return new Tuple<>(ids, names);
    }
}
