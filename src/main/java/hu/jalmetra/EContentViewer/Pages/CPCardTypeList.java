/*
 * Builds the HTML body of a list page for one discount pack. The constructor loads the pack, its
 * card and its discounts, gives each discount only its values for that pack, and sorts the
 * discounts by the supplier name of their first value. renderBody fills the card placeholders in
 * the page start, appends one item per discount made from the list-item template, and closes with
 * the page end. renderDeviceReadyScript adds jQuery handlers that toggle on/off classes and route
 * a tapped li by content id or by supplier id, depending on whether a list-item template exists.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.db.DAO.DiscountCardDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountPackDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.SupplierDAO;
import hu.jalmetra.EContentViewer.model.Discount;
import hu.jalmetra.EContentViewer.model.DiscountCard;
import hu.jalmetra.EContentViewer.model.DiscountPack;
import hu.jalmetra.EContentViewer.model.DiscountValue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CPCardTypeList extends CPList {
    /**
     * Template page for one row; the start of its content is the HTML fragment filled for each
     * discount.
     */
    protected ContentPage listItem = null;
    private int maxNum = 14;
    private Location mLocation;

    private int ordering;
    private DiscountPack pack;
    private DiscountCard card;
    private List<Discount> discounts;

    public CPCardTypeList(int cID, String cLang) {
        super(cID, cLang);
    }

    public CPCardTypeList(int cID, String cLang, int packId, List<Integer> discountCategories) {
        super(cID, cLang);
        lang = cLang;

        // All database reads happen here, so the page reflects the data at construction time; the
        // render methods only read these fields.
        pack = DiscountPackDAO.getInstance(getContext()).selectById(packId);
        card = DiscountCardDAO.getInstance(getContext()).selectByPackId(packId);
        discounts = DiscountDAO.getInstance(context).selectByPack(packId);


        // Only values for this pack are attached, and buildListItem reads these for the title,
        // descriptions and use count.
        for(Discount d: discounts){
            d.setDiscountValues(DiscountValueDAO.getInstance(context).selectAllByDiscountAndPack(d.getId(), packId));
        }
        // order by the supplier name of the first discount value
        Collections.sort(discounts, new Comparator<Discount>() {


            @Override
            public int compare(Discount o1, Discount o2) {
                // A discount with null or empty values compares as 0 against any other.
                DiscountValue dv1 = o1.getDiscountValues()==null || o1.getDiscountValues().isEmpty() ? null : o1.getDiscountValues().get(0);
                DiscountValue dv2 = o2.getDiscountValues()==null || o2.getDiscountValues().isEmpty() ? null : o2.getDiscountValues().get(0);
                if (dv1!=null && dv2 != null){
                    // Plain String.compareTo, so the order is case-sensitive: "Zeta" sorts before
                    // "alpha".
                    return dv1.getSupplierName().compareTo(dv2.getSupplierName());
                }
                return 0;
            }
        });

        this.ordering = ordering;
        listItem = new CPListItem(MyApplicationContext.getCardTypeListItem(lang), cLang);
    }

    @Override
    protected void renderBody() {
        int sightsAbcOrdering = -3;

        String tmp = "";
        String pageStart = getContent().getContent_start();
        if(pageStart!=null){
            if(ordering==sightsAbcOrdering){
            }
            tmp += pageStart;
        }

        // A null image path gives an img tag with an empty src.
        String cIconPath = pack.getImage();
        tmp = tmp.replace("<!-- PH_CARD_TYPE_ICON_PH -->", String.format("<img src=\"%s\"/>", cIconPath==null?"":cIconPath));

        // Replacements apply to the accumulated string, so they only take effect when the page
        // start existed; the pack name and card description must be non-null, because
        // String.replace throws NullPointerException on a null replacement.
        tmp = tmp.replace("<!-- PH_CARD_TYPE_PH -->", pack.getName());
        tmp = tmp.replace("<!-- PH_CARD_DESCRIPTION_PH -->", card.getDescription());


        for(Discount discount : discounts){
            tmp = tmp.concat(buildListItem(discount));
        }

        tmp = tmp.concat(getContent().getContent_end());

        setContentPart(Enums.PagePartName.ptnBody, tmp);
    }
    /**
     * Returns "" for a null discount or when no list-item template exists; otherwise returns the
     * template with the discount's placeholders filled.
     */
    protected String buildListItem(Discount discount) {
        String template = "";
        if (discount != null) {
            if(listItem==null || listItem.getId()==0){
                template = "";
            } else {
                template = listItem.getContent().getContent_start();
            }
            String result = template;

            // Tags the li with the supplier id and this page's id, which the click script reads
            // back with attr.
            result = result.replace("<li class=\"elfogadohely\">", String.format("<li class=\"elfogadohely\" supplier_id='%d' content_id='%d'>", discount.getSupplierId(), id));

            // The title comes from the first value's supplier name; a discount without values
            // falls back to a SupplierDAO lookup.
            if(!discount.getDiscountValues().isEmpty()){
                result = result.replace("<!-- PH_TITLE_PH -->", discount.getDiscountValues().get(0).getSupplierName());
            } else {
                result = result.replace("<!-- PH_TITLE_PH -->", SupplierDAO.getInstance(context).selectById(discount.getSupplierId()).getName());
            }

            // Joins the value descriptions with <br/> and sums their numbers: values (A, 2) and
            // (B, 3) give "A<br/>B" and a count of 5.
            StringBuilder sb = new StringBuilder();
            int number=0;
            for (int i=0;i<discount.getDiscountValues().size();i++){
                sb.append(discount.getDiscountValues().get(i).getDescription());
                if(i!=discount.getDiscountValues().size()-1){
                    sb.append("<br/>");
                }
                number+=discount.getDiscountValues().get(i).getNumber();
            }
            result = result.replace("<!-- PH_SHORT_DESCRIPTION_PH -->",  sb.toString());
            // The use-count placeholder is replaced only for a positive sum; otherwise the HTML
            // comment marker stays and renders nothing.
            if(number>0){
                result = result.replace("<!-- PH_USE_COUNT_PH -->",  number+" alkalommal");
            }
            template = result;
        }
        return template;
    }

    @Override
    protected void renderDeviceReadyScript() {

        super.renderDeviceReadyScript();
        StringBuilder script = new StringBuilder();

        // Toggles the on/off class on tap; returning false makes jQuery cancel the default action
        // and stop bubbling.
        script.append("$('.off,.on').click(function() {");
        script.append("   if ($(this).hasClass('off')) {");
        script.append("     $(this).removeClass('off').addClass('on');");
        script.append("   }");
        script.append("   else if ($(this).hasClass('on')) {");
        script.append("     $(this).removeClass('on').addClass('off');");
        script.append("   }");
        script.append("   return false;");
        script.append("});");
        // With no template, taps call linkMe with content_id; with one, they call
        // navigateSupplierContent with the supplier_id written by buildListItem.
        if(listItem==null || listItem.getId()==0){
            script.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
        } else {
            script.append("$('li').click(function(){MyPlugin.navigateSupplierContent($(this).closest('li').attr('supplier_id'));});");
        }
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, script.toString());
    }
}
