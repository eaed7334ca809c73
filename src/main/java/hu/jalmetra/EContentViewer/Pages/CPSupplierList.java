/*
 * Builds the HTML body and click script of a page that lists suppliers. The long constructor loads
 * suppliers by id and can reorder them by city or by distance from a location. renderBody puts one
 * filled item template per supplier between the page's start and end markup. buildListItem fills
 * each template's placeholders with the supplier's icon, name, city, address, phone, distance and
 * discount badges. renderDeviceReadyScript adds jQuery handlers that toggle on/off classes and, on
 * a list item click, open either the supplier or the content.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.db.DAO.SupplierDAO;
import hu.jalmetra.EContentViewer.model.Discount;
import hu.jalmetra.EContentViewer.model.DiscountValue;
import hu.jalmetra.EContentViewer.model.Supplier;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CPSupplierList extends CPList {
	/**
	 * Ordering code chosen by the caller; only -5 and ContentViewActivity.OWN_LOCATION_ORDERING_ID
	 * change the order, and any other value keeps the DAO's order.
	 */
	private int ordering;
    /**
     * Reference point for distance sorting and for the per-item distance label; when null, neither
     * happens.
     */
    private Location location;
	private List<Supplier> suppliers;
	/**
	 * Item template page whose start markup is copied for each supplier; it stays null with the
	 * two-argument constructor.
	 */
	protected ContentPage listItem = null;
	
	private int maxNum = 14;

	/**
	 * Sets only the id and language; suppliers, location and listItem stay unset.
	 */
	public CPSupplierList(int id, String lang) {
		super(id, lang);
	}
	
	public CPSupplierList(int id, String lang, List<Integer> supplierIds, int ordering, Location location) {
		super(id, lang);
		this.lang = lang;
		this.ordering = ordering;
        this.location = location;
        listItem = new CPListItem(MyApplicationContext.getSupplierListItem(lang), lang);
		// Loads supplier rows for the given ids; the sorting below reorders this list in place.
		suppliers = SupplierDAO.getInstance(getContext()).select(supplierIds);
		
		// -5: by city, 9999: by distance from the given location
		if (ordering == -5) {
			// Ascending lexicographic order of city names, case-sensitive as String.compareTo is.
			Collections.sort(suppliers, new Comparator<Supplier>() {
				@Override
				public int compare(Supplier o1, Supplier o2) {
					return o1.getCity().compareTo(o2.getCity());
				}
			});
		} else if (ordering == ContentViewActivity.OWN_LOCATION_ORDERING_ID) {
            // Without a location the list keeps its loaded order.
            if (this.location != null) {
                final Location l1 = new Location("");
                final Location l2 = new Location("");
                Collections.sort(suppliers, new Comparator<Supplier>() {
                    @Override
                    public int compare(Supplier o1, Supplier o2) {
                        l1.setLatitude(o1.getLatitude());
                        l1.setLongitude(o1.getLongitude());
                        l2.setLatitude(o2.getLatitude());
                        l2.setLongitude(o2.getLongitude());
                        double distFrom1 = location.distanceTo(l1);
                        double distFrom2 = location.distanceTo(l2);
                        // Nearest supplier comes first; equal distances keep their relative order
                        // because Collections.sort is stable.
                        return Double.valueOf(distFrom1).compareTo(Double.valueOf(distFrom2));
                    }
                });
            }
        }
	}
	
	@Override
	protected void renderBody() {
		String tmp = "";
		
		String pageStart = getContent().getContent_start();
	    if (pageStart != null) {
	        int sightsAbcOrdering = -3;
	        if (ordering == sightsAbcOrdering) {
	        }
	        tmp = tmp + pageStart;			
	    }
		
		for(Supplier c : suppliers) {
			tmp = tmp.concat(buildListItem(c));
		}
	    
	    // ha üres a lista
	    if (suppliers.size() == 0) {
			// buildListItem(null) returns an empty string, so an empty list yields only the start
			// and end markup.
			tmp = tmp.concat(buildListItem(null));
	    }
	    
	    tmp = tmp.concat(getContent().getContent_end());
	    setContentPart(Enums.PagePartName.ptnBody, tmp);		
	}

	/**
	 * Returns the item template with one supplier's placeholders filled. It returns an empty
	 * string when the supplier is null or no item template exists, because template starts empty
	 * and every replace on an empty string leaves it empty.
	 */
	protected String buildListItem(Supplier supplier) {
		String template = "";
		if (supplier != null) {
			if (listItem != null && listItem.getId() != 0) {
				template = listItem.getContent().getContent_start();
			}
			
			String result = template;
			// String.replace rewrites every <li> in the template, adding the supplier id and this
			// page's id that the click script reads later.
			result = result.replace("<li>", String.format("<li supplier_id='%d' content_id='%d'>", supplier.getId(), id));
			// Looks up the category's icon pair and uses its first element as the icon file name
			// under the app path.
			int categoryIcon = MyApplicationContext.getCategoryIcons().get(supplier.getCategoryId()).first;
			String cIconPath = ApplicationContext.getAppPath() + "/93/files/" + categoryIcon + ".png";
			result = result.replace("<!-- PH_CATEGORY_ICON_PH -->", String.format("<img src=\"%s\"/>", cIconPath));
			result = result.replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(supplier.getName()));
			result = result.replace("<!-- PH_LOCATION_PH -->", TextUtils.htmlEncode(supplier.getCity()));
			result = result.replace("<!-- PH_STREET_ADDRESS_PH -->", supplier.getAddress() != null ? TextUtils.htmlEncode(supplier.getAddress()) : "");
			
			result = result.replace("<!-- PH_PHONENUMBER_PH -->", 
					String.format("<div class=\"text\"><a href=\"tel:%1$s\">%1$s</a></div>", 
							TextUtils.htmlEncode(String.valueOf(supplier.getPhone1()))));
			if (location != null) {
				Location destLocation = new Location("");
				destLocation.setLatitude(supplier.getLatitude());
				destLocation.setLongitude(supplier.getLongitude());
				// Distance is in metres. For example, 1534.2 m is 1.534 km and shows as 1.5 km,
				// using String.format's default-locale decimal separator; 850.7 m is under 1 km
				// and truncates to 850 m.
				float distance = location.distanceTo(destLocation);
				String distanceText = distance / 1000 >= 1 ? 
					String.format("%.1f", distance / 1000) + " km" :
					(int)distance + " m";
				// Also renames every distance_hide class to distance, so the label appears only
				// when a location exists.
				result = result.replace("@DISTANCE@", distanceText).replace("distance_hide", "distance");
			}

			List<Discount> discounts = supplier.getDiscounts();
			for (Discount discount : discounts) {
				List<DiscountValue> values = discount.getDiscountValues();
				for (DiscountValue value : values) {
					if (value.getDiscountPackId() == 1) {
						
					} else if (value.getDiscountPackId() == 2) {
						
					} else if (value.getDiscountPackId() == 3) {
						
					} else if (value.getDiscountPackId() == 4) {
						
					}
				}
			}

			// Pack ids 1 to 4 fill the HC, BASIC, PLUS and VOUCHER badges from every discount of
			// the supplier. A replaced placeholder is gone, so the first value met for each pack
			// id wins and later ones change nothing.
			for (Discount discount : discounts) {
				List<DiscountValue> values = discount.getDiscountValues();
				for (DiscountValue value : values) {
					if (value.getDiscountPackId() == 1) {
						result = result.replace("<!-- PH_KEDVEZMENY_HC_PH -->", 
								"<div class=\"szelveny\"></div><div class=\"szazalek\">" + value.getShortDescription() + "</div>");
					} else if (value.getDiscountPackId() == 2) {
						result = result.replace("<!-- PH_KEDVEZMENY_BASIC_PH -->", 
								"<div class=\"szelveny\"></div><div class=\"szazalek\">" + value.getShortDescription() + "</div>");
					} else if (value.getDiscountPackId() == 3) {
						result = result.replace("<!-- PH_KEDVEZMENY_PLUS_PH -->", 
								"<div class=\"szelveny\"></div><div class=\"szazalek\">" + value.getShortDescription() + "</div>");
					} else if (value.getDiscountPackId() == 4) {
						result = result.replace("<!-- PH_KEDVEZMENY_VOUCHER_PH -->", 
								"<div class=\"szelveny\"></div><div class=\"szazalek\">" + value.getShortDescription() + "</div>");
					}
				}
			}

			template = result;
		}
		return template;
	}
	
	@Override
	protected void renderDeviceReadyScript() {
		super.renderDeviceReadyScript();
		
		StringBuilder script = new StringBuilder();
		// Clicking an element with class off or on swaps the two classes; returning false stops
		// jQuery's default action and event propagation.
		script.append("$('.off,.on').click(function() {");
		script.append("   if ($(this).hasClass('off')) {");
		script.append("     $(this).removeClass('off').addClass('on');");
		script.append("   }");
		script.append("   else if ($(this).hasClass('on')) {");
		script.append("     $(this).removeClass('on').addClass('off');");
		script.append("   }");
		script.append("   return false;");
		script.append("});");

		// With an item template, the items carry supplier ids and a click opens that supplier;
		// otherwise the page's content id is passed to MyPlugin.linkMe.
		if (listItem != null && listItem.getId() != 0) {
			script.append("$('li').click(function(){MyPlugin.navigateSupplierContent($(this).closest('li').attr('supplier_id'));});");
		}
		else {
			script.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
		}
		setContentPart(Enums.PagePartName.ptnDeviceReadyScript, script.toString());
	}
}
