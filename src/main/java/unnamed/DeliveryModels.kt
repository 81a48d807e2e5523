/*
 * Serializable delivery order models, plus the package-form, item and order-result types used
 * around them. A stop's cash-on-delivery and cash-on-pickup values are read from the list of form
 * values filled in for it, matched by fieldKey.
 */
package unnamed

import java.io.Serializable

/** A delivery order's stops: the pickup, the merchants (shop for you) and the recipients. */
class DeliveryInfo : Serializable {
    var pickup: DeliveryAddress? = null
    var merchants: ArrayList<DeliveryAddress>? = null
    var recipients: ArrayList<DeliveryAddress>? = null
    var cashOnDelivery: Boolean = false
    var cashOnPickUp: Boolean = false
    var isShopForYou: Boolean = false

    /** One stop: where, who, in which order, and the package form filled in for it. */
    class DeliveryAddress : Serializable {
        var order: Int = 0
        var address: Place? = null
        var name: String? = null
        var phone: String? = null
        /**
         * Inside DeliveryInfo this names the nested MenuData, not the top-level class of the same
         * name.
         */
        var menuData: MenuData? = null

        /**
         * Returns the first filled value whose "fieldKey" equals key, or null when there is no
         * form, no values or no match. isCOD needs the Boolean true, so a string "true" reads as
         * false.
         */
        private fun field(key: String) = menuData?.selectedItems?.firstOrNull { it["fieldKey"] == key }

        /** Cash collected on delivery: the form's "cashOnDelivery" field is ticked. */
        val isCOD: Boolean get() = field("cashOnDelivery")?.get("fieldValue") == true
        /**
         * Any stored amount is turned into text with toString, so 12.5 gives "12.5"; the result is
         * null when the field or its amount is absent.
         */
        val amountCOD: String? get() = field("cashOnDelivery")?.get("amount")?.toString()
        val amountCOP: String? get() = field("cashOnPickup")?.get("amount")?.toString()
    }

    /** The package form of a stop: the menu it comes from and the values filled in. */
    class MenuData : Serializable {
        var menuId: String = ""
        var selectedItems: ArrayList<HashMap<String, Any>>? = null
    }
}

/** A package form (menu) as GET /menu/{id} serves it: categories of items. */
class MenuData(var categories: List<Category>? = null)
/**
 * CategoryList is the top-level MenuData, the one with categories.
 */
typealias CategoryList = MenuData
class Category(var name: String? = null, var items: List<ItemModel>? = null)

/** One field of the package form; componentType picks the view, rules.fieldKey names the value. */
class ItemModel(
    var componentType: String? = null,
    var title: String? = null,
    var rules: Rules? = null,
    var isSelected: Boolean = false,
    var available: Boolean? = true,
) {
    class Rules(var fieldKey: String? = null, var required: Boolean = false)
}

enum class ItemEventType { BACK, CLICK, CHANGE }

/** An order the server took: the message to show and the booking made. */
class OrderCreated(val messageRes: Int, val dispatchImmediate: Boolean, val isScheduled: Boolean, val book: Book)
typealias OrderResult = OrderCreated
/**
 * So OrderEvent carries a RequestResult.
 */
typealias CreateOrderResponse = RequestResult

/** An order-created push: the booking's server answer, as "rq" gives it. */
class OrderEvent(val response: CreateOrderResponse)


typealias ChangeLocation = DeliveryViewModel.ChangeLocation
