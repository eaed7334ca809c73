/*
 * Builds the HTML body of a page listing dealers chosen by id, with the ordering value passed in.
 * The constructor loads the dealers and the list-item template; renderBody puts one filled
 * template per dealer between the page start and end. Each item gets the dealer's name, a
 * map-search link for its address, a tel: link and an icon for each recognised product.
 * renderDeviceReadyScript adds only the on/off class toggle, binding no li handler.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.db.DAO.DealerDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProductToDealerDAO;
import hu.jalmetra.EContentViewer.model.Dealer;
import hu.jalmetra.EContentViewer.model.Product;

import java.util.List;

public class CPSalesOutletList extends CPList {
    /**
     * Template page whose content start is the HTML fragment filled for each dealer.
     */
    protected ContentPage listItem = null;
    private int maxNum = 14;
    private Location mLocation;

    private int ordering;
    private List<Dealer> dealers;

    public CPSalesOutletList(int cID, String cLang) {
        super(cID, cLang);
    }

    public CPSalesOutletList(int cID, String cLang, List<Integer> dealerIds, int ordering) {
        super(cID, cLang);
        lang = cLang;
        this.ordering = ordering;
        listItem = new CPListItem(MyApplicationContext.getSalesOutletListItem(lang), cLang);
        // Dealers are read once here; renderBody only iterates this list.
        dealers = DealerDAO.getInstance(context).selectAll(dealerIds);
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

        for(Dealer dealer : dealers){
            tmp = tmp.concat(buildListItem(dealer));
        }
        // With no dealers, buildListItem(null) returns "", leaving just the page start and end.
        if(dealers.size()==0){
            tmp = tmp.concat(buildListItem(null));
        }

        tmp = tmp.concat(getContent().getContent_end());

        setContentPart(Enums.PagePartName.ptnBody, tmp);
    }
    protected String buildListItem(Dealer dealer) {
        String template = "";
        if (dealer != null) {
            if(listItem==null || listItem.getId()==0){
                template = "";
            } else {
                template = listItem.getContent().getContent_start();
            }
            String result = template;

            // Only a bare "<li>" gains the dealer_id and content_id attributes.
            result = result.replace("<li>", String.format("<li dealer_id='%d' content_id='%d'>", dealer.getId(), id));

            result = result.replace("<!-- PH_TITLE_PH -->",  dealer.getName());
            // Display text is "postcode city, street": postcode "1234", city "Town", street "Main
            // St 1" gives "1234 Town, Main St 1". An empty or null street leaves just the city.
            String address = "";
            address = dealer.getCity();
            if(dealer.getStreet()!=null && dealer.getStreet().length()>0){
                address+= ", "+dealer.getStreet();
            }
            String zipNum = dealer.getPostcode();
            // A null postcode is dropped entirely; otherwise a space separates it from the city.
            if(zipNum==null){
                zipNum = "";
            } else {
                zipNum += " ";
            }
            String text = zipNum+address;
            // The map query joins city and street with "+", but only the street's spaces become
            // "+": the example above queries "Town+Main+St+1". Nothing else is URL-encoded.
            address = dealer.getCity()+"+"+(dealer.getStreet()!=null ? dealer.getStreet().replaceAll(" ", "+") : "");
            String replacement = String.format("<a href=\"http://maps.google.com/maps?q=%s\">%s</a>", address,text);
            result = result.replace("<!-- PH_FULL_ADDRESS_PH -->",  String.format(" %s", replacement));



            // A null phone becomes the text "null" in both the href and the link label.
            String phone = "tel:"+dealer.getPhone();
            String p = dealer.getPhone();

            result = result.replace("<!-- PH_PHONENUMBER_PH -->", "<div class=\"text\"><a href=\""+phone+"\">"+p+"</a></div>");


            // Product id 1 fills the basic icon placeholder and id 2 the plus icon, both with
            // fixed asset images; other ids change nothing, and unfilled markers remain as
            // invisible HTML comments.
            List<Product> products = ProductToDealerDAO.getInstance(context).selectAllByDealer(dealer.getId());
            if(products!=null && !products.isEmpty()){
                for(Product product : products){
                    if(product.getId()==1){
                        String url = product.getIconUrl();

                        result = result.replace("<!-- PH_BASIC_ICON_PH -->", "<img src=\"file:///android_asset/hc_basic_ikon.jpg\" />");
                    } else  if(product.getId()==2){
                        String url = product.getIconUrl();

                        result = result.replace("<!-- PH_PLUS_ICON_PH -->", "<img src=\"file:///android_asset/hc_plus_ikon.jpg\" />");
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

        // Toggles on/off classes on tap; return false cancels the default action and stops
        // bubbling.
        script.append("$('.off,.on').click(function() {");
        script.append("   if ($(this).hasClass('off')) {");
        script.append("     $(this).removeClass('off').addClass('on');");
        script.append("   }");
        script.append("   else if ($(this).hasClass('on')) {");
        script.append("     $(this).removeClass('on').addClass('off');");
        script.append("   }");
        script.append("   return false;");
        script.append("});");
        if(listItem==null || listItem.getId()==0){

        } else {

        }
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, script.toString());
    }
}
