/*
 * Reads a root element and turns its repeated item children, which have no wrapping list element,
 * into Item objects.
 */
package com.obreno.tarjetasgtc.entity;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Items {
	@ElementList(inline=true)
    public List<Item> item;
}
