/*
 * Builds the model from a TourML XML stream with the standard DOM parser. load reads the whole
 * document, then each private helper maps one kind of element to its model class, looking only at
 * direct children with the exact tag name. A missing attribute comes through as an empty string,
 * as DOM getAttribute returns it, so an AssetRef without usage has usage "" rather than null.
 */
package com.aldenor.orpheodroidmodel.tourml.extended

import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidmodel.tourml.AssetRef
import com.aldenor.orpheodroidmodel.tourml.Connection
import com.aldenor.orpheodroidmodel.tourml.Property
import com.aldenor.orpheodroidmodel.tourml.PropertySet
import com.aldenor.orpheodroidmodel.tourml.Source
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import org.w3c.dom.Element
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The application data: its tours, plus the theme's properties and assets.
 */
class Application(val tourList: List<Tour>, val propertySet: PropertySet?, val assetList: List<Asset>) {

    companion object {

        /**
         * Reads TourML: `<Application>` holds a `<PropertySet>` (theme), `<Asset>`s and `<Tour>`s; a
         * tour holds `<Title>`, `<PropertySet>`, `<Stop id view>`s, `<Asset id>`s with `<Source uri>`
         * and `<Connection srcId destId priority>`s; a stop holds `<Title>`, `<PropertySet>` and
         * `<AssetRef id usage>`s.
         */
        @JvmStatic
        fun load(stream: InputStream): Application {
            val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).documentElement
            // Root-level Asset elements become the theme's assets; each tour reads its own.
            return Application(root.children("Tour").map { tour(it) }, propertySet(root), assets(root))
        }

        private fun tour(e: Element) = Tour(
            e.getAttribute("id"), title(e), propertySet(e),
            e.children("Stop").map { stop ->
                Stop(stop.getAttribute("id"), stop.getAttribute("view"), title(stop), propertySet(stop),
                    stop.children("AssetRef").map { AssetRef(it.getAttribute("id"), it.getAttribute("usage")) })
            },
            assets(e),
            e.children("Connection").map {
                // A missing or non-numeric priority, such as "high", becomes 0.
                Connection(it.getAttribute("srcId"), it.getAttribute("destId"), it.getAttribute("priority").toIntOrNull() ?: 0)
            })

        /**
         * Null when there is no Title element; when there are several, the first one is used.
         */
        private fun title(e: Element) = e.children("Title").firstOrNull()?.textContent

        /**
         * Null when there is no PropertySet element; a Property's value is its whole text content.
         */
        private fun propertySet(e: Element) = e.children("PropertySet").firstOrNull()?.let { set ->
            PropertySet(set.children("Property").map { Property(it.getAttribute("name"), it.textContent) })
        }

        private fun assets(e: Element) = e.children("Asset").map { asset ->
            Asset(asset.getAttribute("id"), asset.children("Source").map { Source(it.getAttribute("uri")) })
        }

        private fun Element.children(name: String): List<Element> {
            val nodes = childNodes
            // Elements nested more than one level down are not matched, and neither are text or
            // comment nodes.
            return (0 until nodes.length).map { nodes.item(it) }.filterIsInstance<Element>().filter { it.tagName == name }
        }
    }
}
