/*
 * Renders the detail page of one supplier from a content template. The constructor loads the
 * supplier, attaches the discounts that apply to the given card, and loads the language's page
 * template. renderBody gives the favourite and rating buttons ids and switches the favourite
 * button on for a stored favourite. It then hands the markup to buildSightHtml to fill the
 * supplier placeholders and appends the end markup.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.DAO.DiscountDAO;
import hu.jalmetra.EContentViewer.db.DAO.MyContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.RegionDAO;
import hu.jalmetra.EContentViewer.db.DAO.SupplierDAO;
import hu.jalmetra.EContentViewer.model.Discount;
import hu.jalmetra.EContentViewer.model.DiscountValue;
import hu.jalmetra.EContentViewer.model.Supplier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CPSupplierPage extends CPContent {
	/**
	 * CSS class names of the rating and favourite buttons in active and inactive form; renderBody
	 * swaps KEDVENC_OFF for KEDVENC_ON.
	 */
	public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
	public static final String ERTEKELES_OFF = "ertekeles-gomb";
	public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
	public static final String KEDVENC_OFF = "kedvencek-gomb";
	
	private Supplier supplier;
	private ProjectParam pp;

	/**
	 * Maps a category id to an icon pair; the constructor replaces this empty map with the
	 * application's shared map.
	 */
	private Map<Integer, Pair<Integer, Integer>> iconMap = new HashMap<Integer, Pair<Integer,Integer>>();

	public CPSupplierPage(int supplierId, int cardId, String lang) {
		super(supplierId, lang);

		iconMap = MyApplicationContext.getCategoryIcons();
		supplier = SupplierDAO.getInstance(getContext()).selectById(supplierId);
		
		// The discounts for this supplier and card replace whatever the loaded supplier held;
		// buildSightHtml reads them for the sale text and the badges.
		List<Discount> discounts = DiscountDAO.getInstance(getContext()).selectBySupplierAndCard(supplierId, cardId);
		supplier.setDiscounts(discounts);
		
		setContent(MyContentDAO.getInstance(getContext()).selectById(MyApplicationContext.getSupplierPage(lang)));		
	}
	
	/**
	 * Returns the template with the supplier's placeholders filled, or an empty string when no
	 * supplier is loaded. Placeholders for absent optional fields stay in the markup as HTML
	 * comments.
	 */
	protected String buildSightHtml(String template) {
		String result = "";
		if (supplier != null) {
			result = template;
			
			int iconId = iconMap.get(supplier.getCategoryId()).first;
			String cIconPath = ApplicationContext.getAppPath() + "/93/files/" + iconId + ".png";
			result = result.replace("<!-- PH_CATEGORY_ICON_PH -->", String.format("<img src=\"%s\"/>", cIconPath != null ? cIconPath : ""));
			
			result = result.replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(supplier.getName()));
			result = result.replace("<!-- PH_LOCATION_PH -->", TextUtils.htmlEncode(supplier.getCity()));
			result = result.replace("<!-- PH_REGION_PH -->", TextUtils.htmlEncode(RegionDAO.getInstance(getContext()).selectById(supplier.getRegionId()).getName()));
			// The description goes in as raw HTML, without encoding, and is skipped when it is
			// empty or the literal text null.
			if(!TextUtils.isEmpty(supplier.getDescription()) && !supplier.getDescription().equals("null")) {
				result = result.replace("<!-- PH_DESCRIPTION_PH -->", supplier.getDescription());
			}
			
			// akciós leírás
			List<Discount> discounts = supplier.getDiscounts();
			// Descriptions are joined with <br/> between them, so A, B, C gives A<br/>B<br/>C. No
			// discounts gives an empty string, which still clears the placeholder.
			StringBuilder sb = new StringBuilder();
			if (discounts != null && !discounts.isEmpty()) {
				for (int i = 0; i < discounts.size(); i++) {
					sb.append(discounts.get(i).getDescription());
					if (i < discounts.size() -1)
						sb.append("<br/>");
				}
			}
			result = result.replace("<!-- PH_SALE_DESCRIPTION_PH -->", sb.toString());
			
			// Builds two strings. The visible text is postcode, city and street, e.g. 1234 Town,
			// Main St 1. The maps query is city+street with the street's spaces turned into plus
			// signs, e.g. Town+Main+St+1, while spaces in the city are kept. Both are HTML-encoded
			// into the link.
			String address = supplier.getCity();
			if (supplier.getAddress() != null && 
				supplier.getAddress().length() > 0)
				address += ", " + supplier.getAddress();

			String zipNum = supplier.getPostcode() != null ? supplier.getPostcode() + " " : "";
			String text = zipNum + address;
			address = supplier.getCity() + "+" + (supplier.getAddress() != null ? supplier.getAddress().replaceAll(" ", "+") : "");
			String replacement = String.format("<a href=\"http://maps.google.com/maps?q=%s\">%s</a>", TextUtils.htmlEncode(address), TextUtils.htmlEncode(text));

			result = result.replace("<!-- PH_FULL_ADDRESS_PH -->", String.format(" %s", replacement));
			
			// Homepage and fax are added only when present and not the literal text null; email,
			// phone and Google+ only need to be non-empty.
			if (!Toolkit.isNullOrEmpty(supplier.getWeb())&&!supplier.getWeb().equals("null")) {
				String sHomepageUrl = "<div class=\"info_col1 image\">&nbsp;</div><div class=\"info_col2 slicer\"><a href=\"" +
				TextUtils.htmlEncode(supplier.getWeb()) + "\">" + TextUtils.htmlEncode(supplier.getWeb()) + "</a> </div>";
				
				result = result.replace("<!-- PH_HOMEPAGE_PH -->", sHomepageUrl);
			}
			
			if (!Toolkit.isNullOrEmpty(supplier.getEmail())) {
				String sEmail = "<div class=\"info_col1 image\">&nbsp;</div><div class=\"text\"><a href=\"mailto:" +
					TextUtils.htmlEncode(supplier.getEmail()) + "\">" + TextUtils.htmlEncode(supplier.getEmail()) + "</a></a> </div>";
				
				result = result.replace("<!-- PH_EMAIL_PH -->", sEmail);
			}
			
			if (!Toolkit.isNullOrEmpty(supplier.getPhone1())) {
				String sPhone = "<div class=\"info_col1 image\">&nbsp;</div><div class=\"text\"><a href=\"tel:" +
					TextUtils.htmlEncode(supplier.getPhone1())+ "\">" + TextUtils.htmlEncode(supplier.getPhone1()) +"</a></a> </div>";
				
				result = result.replace("<!-- PH_PHONENUMBER_PH -->", sPhone);
			}
			
			if (!TextUtils.isEmpty(supplier.getFax()) && !supplier.getFax().equals("null")) {
				result = result.replace("<!-- PH_FAX_PH -->", 
						"<div class=\"info_col1 image\"></div><div class=\"info_col2 slicer\"><a href=\"tel:" + TextUtils.htmlEncode(supplier.getFax()) + "\">" + TextUtils.htmlEncode(supplier.getFax())+"</a></div>");	
			}

			if (!Toolkit.isNullOrEmpty(supplier.getGooglePlus())) {
				String sGooglePlusUrl = "<div class=\"info_col1 image\">&nbsp;</div><div class=\"info_col2 slicer\"><a href=\"" + 
					TextUtils.htmlEncode(supplier.getGooglePlus()) +	"\">" + TextUtils.htmlEncode(supplier.getGooglePlus()) + "</a> </div>";
				
				result = result.replace("<!-- PH_GOOGLEPLUS_PH -->", sGooglePlusUrl);
			}
			
			// Only the first discount's values fill the pack badges, unlike the supplier list,
			// which scans every discount. Pack ids 1 to 4 map to the HC, BASIC, PLUS and VOUCHER
			// placeholders, and the first value for each id wins.
			if (supplier.getDiscounts() != null && !supplier.getDiscounts().isEmpty()) {
				List<DiscountValue> values = supplier.getDiscounts().get(0).getDiscountValues();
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
		}
		
		return result;
	}
	
	@Override
	protected void renderBody() {
		String tmp = "";

		// Without content or start markup, the body is set to an empty string.
		if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())){
			// Matching on the class attribute prefix catches both the active and inactive button
			// names, so each button gets its id whichever state the template starts in.
			tmp = getContent().getContent_start().
					replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb")
					.replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb");
			
			// Favourite state comes from preferences keyed by the supplier id.
			if (MyPreferences.isFavouritePage(context, supplier.getId()))
				tmp = tmp.replace(KEDVENC_OFF, KEDVENC_ON);
			
			tmp = buildSightHtml(tmp);
			tmp = tmp.concat(getContent().getContent_end());
		}
		setContentPart(Enums.PagePartName.ptnBody, tmp);
	}

}
