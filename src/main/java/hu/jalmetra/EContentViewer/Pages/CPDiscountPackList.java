/*
 * Builds the HTML body of a page listing the discount packs whose ids are passed in. The
 * constructor loads those packs and the list-item template; renderBody puts one filled template
 * per pack between the page start and end. renderDeviceReadyScript binds taps on li elements to
 * pack navigation, or to content navigation when no template exists.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.db.DAO.DiscountPackDAO;
import hu.jalmetra.EContentViewer.model.DiscountPack;

import java.util.List;

public class CPDiscountPackList extends CPList {
    /**
     * Template page whose content start is the HTML fragment filled for each pack.
     */
    protected ContentPage listItem = null;
    private int maxNum = 14;
    private Location mLocation;

    private int ordering;
    private List<DiscountPack> packs;

    public CPDiscountPackList(int cID, String cLang) {
        super(cID, cLang);
    }

    public CPDiscountPackList(int cID, String cLang, List<Integer> packIds) {
        super(cID, cLang);
        lang = cLang;
        this.ordering = ordering;
        listItem = new CPListItem(MyApplicationContext.getDiscountPackListPageItem(lang), cLang);
        packs = DiscountPackDAO.getInstance(getContext()).select(packIds);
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

        for(DiscountPack pack : packs){
            tmp = tmp.concat(buildListItem(pack));
        }
        // With no packs, buildListItem(null) returns "", so the body is just the page start and
        // end.
        if(packs.size()==0){
            tmp = tmp.concat(buildListItem(null));
        }

        tmp = tmp.concat(getContent().getContent_end());

        setContentPart(Enums.PagePartName.ptnBody, tmp);
    }
    protected String buildListItem(DiscountPack pack) {
        String template = "";
        if (pack != null) {
            if(listItem==null || listItem.getId()==0){
                template = "";
            } else {
                template = listItem.getContent().getContent_start();
            }
            String result = template;

            // Only a bare "<li>" is rewritten; if the template's li carries attributes, pack_id
            // and content_id are not added and the click script's attr lookup returns undefined.
            result = result.replace("<li>", String.format("<li pack_id='%d' content_id='%d'>", pack.getId(), id));

            String cIconPath = pack.getImage();
            // String.format writes a null image path as the text "null" in src.
            result = result.replace("<!-- PH_DISCOUNT_PACKAGE_ICON_PH -->", String.format("<img src=\"%s\"/>", cIconPath));

            // A null pack name would make String.replace throw NullPointerException.
            result = result.replace("<!-- PH_DISCOUNT_PACKAGE_NAME_PH -->",  pack.getName());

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
        // With no template, taps go to linkMe with content_id; otherwise navigatePackContent
        // receives the pack_id set in buildListItem.
        if(listItem==null || listItem.getId()==0){
            script.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
        } else {
            script.append("$('li').click(function(){MyPlugin.navigatePackContent($(this).closest('li').attr('pack_id'));});");
        }
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, script.toString());
    }
}
