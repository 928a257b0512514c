/*
 * Plain model of TourML data as built by Application.load: a tour holds its stops, assets and
 * connections, and stops reach assets through AssetRef ids.
 */
package com.aldenor.orpheodroidmodel.tourml

class Property(val name: String, val property: String?)

/**
 * When names repeat, the first matching property wins.
 */
class PropertySet(val list: List<Property>) {
    /** Value of the first property with this name (case-insensitive), or null. */
    operator fun get(name: String): String? = list.firstOrNull { it.name.equals(name, ignoreCase = true) }?.property
}

class Source(val uri: String)

class Asset(val id: String, val sourceList: List<Source>)

class AssetRef(val id: String, val usage: String?)

class Stop(val id: String, val view: String, val title: String?, val propertySet: PropertySet?, val assetRefList: List<AssetRef>?)

/**
 * TourMLManager.getNextStops puts lower priorities first.
 */
class Connection(val srcId: String, val destId: String, val priority: Int)

class Tour(
    val id: String,
    val title: String?,
    val propertySet: PropertySet?,
    val stopList: List<Stop>,
    val assetList: List<Asset>?,
    val connectionList: List<Connection>
)
