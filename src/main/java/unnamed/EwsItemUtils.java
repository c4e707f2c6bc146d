package unnamed;

import java.util.List;
import java.util.Map;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.service.ServiceResult;
import microsoft.exchange.webservices.data.core.response.GetItemResponse;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.ItemId;

/**
 * Item lookups of the EWS side.
 */
public class EwsItemUtils {

    /**
     * Binds the items in one request; each one found goes into items and into byId under its id.
     */
    public static void bindItems(ExchangeService service, List<ItemId> itemIds, Map<String, Item> byId, List<Item> items,
            PropertySet propertySet) throws Exception {
        if (itemIds.isEmpty()) {
            return;
        }
        for (GetItemResponse response : service.bindToItems(itemIds, propertySet)) {
            if (response.getResult() == ServiceResult.Success && response.getItem() != null) {
                Item item = response.getItem();
                items.add(item);
                byId.put(item.getId().getUniqueId(), item);
            }
        }
    }
}
