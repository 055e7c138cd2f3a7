/*
 * Maps one XML element onto a flat record whose fields are all plain strings, filled by the Simple
 * XML framework by element name. Every element is declared optional, so an absent element leaves
 * its field null instead of failing the parse, and readers must check for null before use. No
 * conversion happens here: coordinates, dates, ids and flags all stay as the raw text from the
 * document.
 */
package com.obreno.tarjetasgtc.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Item {
	@Element(required=false)
	public String title;
	@Element(required=false)
	public String description;
	@Element(required=false)
	public String id;
	@Element(required=false)
	public String image;
	@Element(required=false)
	public String visible;
	/**
	 * Both location fields stay as text; a caller that needs numbers has to parse them and handle
	 * null or malformed values itself.
	 */
	@Element(required=false)
	public String location_lat;
	@Element(required=false)
	public String location_long;
	@Element(required=false)
	public String fecha_modificacion;
	@Element(required=false)
	public String fecha_modificacion_display;
	@Element(required=false)
	public String usuario_id_modifico;
	@Element(required=false)
	public String push_text;
	@Element(required=false)
	public String type;
	@Element(required=false)
	public String magicdays_id;
	/**
	 * start_date and end_date are stored beside their _display variants as separate strings, and
	 * nothing here keeps each pair consistent.
	 */
	@Element(required=false)
	public String start_date;
	@Element(required=false)
	public String end_date;
	@Element(required=false)
	public String start_date_display;
	@Element(required=false)
	public String end_date_display;
	@Element(required=false)
	public String magicdays_description;
	@Element(required=false)
	public String categories_id;
	@Element(required=false)
	public String categories_title;
	@Element(required=false)
	public String categoriesmd_id;
	@Element(required=false)
	public String categoriesmd_title;
	@Element(required=false)
	public String partners_title;
	@Element(required=false)
	public String partners_description;
	@Element(required=false)
	public String partners_id;
	@Element(required=false)
	public String partners_image;
	@Element(required=false)
	public String partners_offers_id;
	@Element(required=false)
	public String partners_offers_title;
	@Element(required=false)
	public String partners_offers_description;
	@Element(required=false)
	public String partners_offers_image;
	@Element(required=false)
	public String partners_shops_id;
	@Element(required=false)
	public String partners_shops_title;
	@Element(required=false)
	public String value;
	@Element(required=false)
	public String dias;
	@Element(required=false)
	public String string_id;
	@Element(required=false)
	public String cat_id;
	@Element(required=false)
	public String orden;
	@Element(required=false)
	public String idioma;
	@Element(required=false)
	public String label;


}
