/*
 * Shows an in-app help page inside the shared base-content layout. setupContentView shows the base
 * progress bar and inflates the help layout into the base container. setupWebView then gives the
 * WebView a client that hides the spinner when loading ends or fails, and loads HTML built in code
 * as one string with an inline stylesheet. The Spanish text is used when the device language is
 * "es" and the English text otherwise. Where the WebView supports forced dark mode, the current
 * night-mode setting picks both the WebView's force-dark flag and the body and paragraph colours.
 * rootView, inflater, informationRequest and addAdView are inherited from FragmentBase, since this
 * class does not declare them.
 */
package es.melvono.busmadridclassic.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.model.WorkspaceSection;
import app.navigation.AppResources;
import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

public class FragmentHelp extends FragmentBase  {


    private static final long serialVersionUID = 3238908036978687639L;

    /**
     * Root View
     */
    public View contentView;

    /**
     * UI components
     */
    private ProgressBar progressBar;
    /**
     * Set only by setupWebView; it stays null when the help layout has no view with the help
     * WebView id. It is cleared again in onDestroy.
     */
    private WebView webView;

    /**
     * Both title and subtitle are looked up by resource name through the AppResources singleton on
     * every call, so a renamed string resource shows up only at run time.
     */
    @Override
    public String getTitle() {
        return AppResources.getInstance().getStringByName("workspace_help_title");
    }

    @Override
    public String getSubtitle() {
        return AppResources.getInstance().getStringByName("workspace_help_subtitle");
    }


    @Override
    protected void setupAds() {
        // Registers this screen's banner ad unit through the FragmentBase helper.
        addAdView("ca-app-pub-0000000000000000/0000000000");
    }

    @Override
    protected void setupContentView() {

        // Bind View Components
        progressBar = rootView.findViewById(es.melvono.busmadridclassic.apk.R.id.workspace_base_content_components_progressBar);
        // The spinner is made visible before any content exists. Only the WebView client below
        // hides it again, in onPageFinished or onReceivedError.
        progressBar.setVisibility(View.VISIBLE);

        //We load the content dynamically
        contentView = inflater.inflate(es.melvono.busmadridclassic.apk.R.layout.workspace_help, null);
        // The help layout is inflated without a parent, so its root's layout attributes are not
        // resolved against a parent. addView then attaches it to the base container with that
        // container's default parameters.
        RelativeLayout container = rootView.findViewById(es.melvono.busmadridclassic.apk.R.id.workspace_base_content_components);
        // If the inflated view or the container is missing, nothing is attached and setupWebView
        // never runs, so the spinner stays visible.
        if (contentView != null && container != null) {
            container.addView(contentView);
            setupWebView();
        }
    }


    public void setupWebView(){

        // setupWebView is public and reads the contentView field, so calling it before
        // setupContentView has inflated the layout does nothing.
        if( contentView != null){
            webView = contentView.findViewById(es.melvono.busmadridclassic.apk.R.id.workspace_help_webview);
            if(webView != null) {
                // Both callbacks make the WebView visible and hide the spinner, so the spinner
                // goes away whether the page loads or fails. The client is installed before
                // loadHelpContent, so this load reports to it.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        view.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        view.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                });
                // Chooses which language's page to load into this WebView.
                loadHelpContent(webView);
            }
        }
    }

    private void loadHelpContent(WebView webView){

        // Only an exact "es" from getDeviceLanguage selects Spanish. Every other returned value
        // falls through to the English page.
        if(AppUtils.getDeviceLanguage().equals("es"))
            loadSpanishHelp(webView);
        else
            loadEnglishHelp(webView);
    }

    /**
     * Builds a stylesheet, sets the WebView's force-dark mode from the night-mode setting, joins
     * the stylesheet with the fixed English FAQ markup, and loads the result as a data page.
     */
    private void loadEnglishHelp(WebView webView){

        if(webView != null) {
            // Load data
            String blue = ".blue {color: #33B5E5;}";
            String red = ".red {color: #ff4444;}";
            String italic = ".italic {font-style:italic;}";
            String bold = ".bold {font-weight:bold;font : 16px/1em sans-serif,Trebuchet, Arial, Verdana, Helvetica;}";
            String link = ".link {color: #33B5E5;text-decoration:underline;}";


            // The light-theme body and paragraph rules. They reach the page only through the
            // night-off branch below.
            String body = "body {color: #fff;margin : 0;padding : 0;border : 0;width : 100%;color : #000000;font : 14px/1em sans-serif,Trebuchet, Arial, Verdana, Helvetica;line-height : 1.5em;height : 100%;}";

            String p = "p {width:90%;margin:10px auto;color: #000;}";

            // Body and paragraph styles are only set when the WebView can force dark mode
            String content = "";
            // The literal "FORCE_DARK" is the feature name passed to WebViewFeature. Without that
            // feature the WebView's dark setting is left untouched and no body or p rules are
            // emitted.
            if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                // Masking keeps only the night bits of uiMode. For example, 0x21 (normal type 0x01
                // plus night-yes 0x20) masked with 0x30 gives 0x20, which is UI_MODE_NIGHT_YES.
                int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                // A masked value matching none of the three cases leaves content empty and the
                // force-dark setting unchanged.
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        WebSettingsCompat.setForceDark(webView.getSettings(), WebSettings.FORCE_DARK_ON);
                        // The dark variant of the body and p rules: a black background with white
                        // text for both selectors, and the same margins and fonts as the light
                        // rules.
                        content = "body {background-color: black;color: white;margin : 0;padding : 0;border : 0;width : 100%;color : white;font : 14px/1em sans-serif,Trebuchet, Arial, Verdana, Helvetica;line-height : 1.5em;height : 100%;}p {width:90%;margin:10px auto;color: white;}";
                        break;
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    case Configuration.UI_MODE_NIGHT_NO:
                        // An undefined night mode is treated as day: dark forcing is switched off
                        // and the light rules are used.
                        WebSettingsCompat.setForceDark(webView.getSettings(), WebSettings.FORCE_DARK_OFF);
                        content = body + p;
                        break;
                }
            }

            // content comes first in the style block, followed by the class rules. Each question
            // is a paragraph of nested styled spans, and its answer is a plain paragraph. The page
            // needs no external files.
            String text = "<html>  " +
                    "<head>" +
                    "<title></title>" +
                    "<style type=\"text/css\">" + content + blue + red + italic + bold + link + "</style>"
                    + "</head>" +
                    "<body>" +
                    "<p><span class=\"blue\"><span class=\"bold\"><span class=\"italic\">How to add a stop to the list of " +
                    "favorites?</span></span></span></p><p>To add a stop to the list of favorites, you " +
                    "must click on the star icon that appears in the list of stops (for example, in the " +
                    "list of stops in a line or in the list of search results).</p>" +
                    "<p><span class=\"red\"><span class=\"bold\"><span class=\"italic\">How to add an " +
                    "alias / reminder to stop my list of favorites?</span></span></span></p>" +
                    "<p>To add an alias / reminder to stop your favorites list, you must access your favorites " +
                    "list. Clicking a while on one of your favorite stops, you will see a form where " +
                    "you can stop identifying with a reminder or alias.</p>" +
                    "<p><span class=\"blue\"><span class=\"bold\"><span class=\"italic\">How can I " +
                    "check what time does the first bus, the last bus or the official frequencies?</span>" +
                    "</span></span></p>" +
                    "<p>You can know what time does the first or last bus accessing the online " +
                    "and choosing a direction. By doing this, you're seeing the list of stops of selected " +
                    "course, now, you must click on the information icon. Clicking on the icon for " +
                    "information about the official line.</p>" +
                    "<p><span class=\"red\"><span class=\"bold\"><span class=\"italic\">How I can see " +
                    "stops along a line on the map?</span></span></span></p>" +
                    "<p>You can see the journey of a line on the map, select the line (the line from looking " +
                    "under \"all the lines\" search engine, ...) and selecting the desired journey. When " +
                    "selecting a line, and a direction, the list of stops is displayed, and clicking the " +
                    "icon on the map, you will see directly on the map route stops.</p>" +
                    "<p><span class=\"blue\"><span class=\"bold\"><span class=\"italic\">How I can get " +
                    "the stops near my position?</span></span></span></p>" +
                    "<p>To see the stops next to your location, you have to have activated the GPS and " +
                    "click on the menu item \"Map\". Knowing your location may take a while. If the access " +
                    "the map, it has not been possible to detect your position, you may click the icon " +
                    "in the top right. By clicking on this icon, a new request for your position is performed.</p>" +
                    "<p><span class=\"red\"><span class=\"bold\"><span class=\"italic\">How I can see " +
                    "the stops in one direction or location?</span></span></span></p>" +
                    "<p>To see the stops in one location, you have to click on the menu item \"Map\". " +
                    "You must locate the address in the map and see that little by little they will paint " +
                    "the stops around. The same happens to move within the map, gradually stops nearby " +
                    "will appear.</p>" +
                    "<p><span class=\"blue\"><span class=\"bold\"><span class=\"italic\">How I can see " +
                    "the next stops at a stop</span></span></span></p>" +
                    "<p>You can see the next stops at another stop, selecting the map icon from the screen " +
                    "next arrivals stop. By selecting the map icon to a stop, stop positioning map is " +
                    "displayed. To move within the map, the stops around the piece of map you're viewing " +
                    "will be painted.</p>" +
                    "<p><span class=\"red\"><span class=\"bold\"><span class=\"italic\">Searcher</span>" +
                    "</span></span></p>" +
                    "<p>The search is in the top side. To perform a search, you must write the number " +
                    "of stops you want, and click the magnifying glass icon that appears on the keyboard.</p>" +
                    "<p><span class=\"blue\"><span class=\"bold\"><span class=\"italic\">Getting the " +
                    "next arrivals from a bus stop</span></span></span></p>" +
                    "<p>To get the next arrivals from a stop, please click on the stop at any favorites " +
                    "screens, or line stops search results.</p>" +
                    "<p><span class=\"red\"><span class=\"bold\"><span class=\"italic\">How to set the " +
                    "home screen</span></span></span></p>" +
                    "<p>You can change the initial screen of the app from the settings menu. By " +
                    "default, the application displays information at the start of all lines.</p>" +
                    "<p><span class=\"italic\"><span class=\"blue\"><span class=\"bold\"><span class=" +
                    "\"italic\">Exit the application       </span>       </span>       </span></span></p>" +
                    "<p>There are two ways to close the application. One option is to either press the " +
                    "back button until you get to the first screen, then will get a warning message " +
                    "stating that you must pass back button again, if it does, the application will " +
                    "close. Another quick way is to press the side menu option 'Exit'.</p>" +
                    "</body>" +
                    "</html>";

            // The white view background is applied in every mode, independent of the night-mode
            // branch above.
            webView.setBackgroundColor(Color.WHITE);
            // Switches this WebView to a software layer, taking it off hardware-accelerated
            // drawing.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Loaded as UTF-8 HTML with empty base and history URLs. The page references nothing
            // relative, so nothing depends on the base URL.
            webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
        }
    }

    /**
     * Follows the same steps as loadEnglishHelp with Spanish text. Most accented letters are
     * written as HTML entities, but some are typed directly, so the page relies on the UTF-8
     * encoding passed to loadDataWithBaseURL.
     */
    private void loadSpanishHelp(WebView webView){

        // Logs the detected language at error level each time the Spanish page is built.
        AppLog.logError("Lenguaje actual " + AppUtils.getDeviceLanguage());
        if(webView != null) {
            // Load data
            String blue = ".blue {color: #33B5E5;}";
            String red = ".red {color: #ff4444;}";
            String italic = ".italic {font-style:italic;}";
            String bold = ".bold {font-weight:bold;font : 16px/1em sans-serif,Trebuchet, Arial, Verdana, Helvetica;}";
            String link = ".link {color: #33B5E5;text-decoration:underline;}";
            // Remains empty when forced dark mode is unsupported, so only the class rules reach
            // the page.
            String content = "";
            String body = "body {color: #fff;margin : 0;padding : 0;border : 0;width : 100%;color : #000000;font : 14px/1em sans-serif,Trebuchet, Arial, Verdana, Helvetica;line-height : 1.5em;height : 100%;}";
            String p = "p {width:90%;margin:10px auto;color: #000;}";
            // Body and paragraph styles are only set when the WebView can force dark mode
            if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                // Night bits are extracted exactly as on the English path. A value outside the
                // listed cases leaves content empty.
                int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        WebSettingsCompat.setForceDark(webView.getSettings(), WebSettings.FORCE_DARK_ON);
                        content = "body {background-color: black;color: white;margin : 0;padding : 0;border : 0;width : 100%;color : white;font : 14px/1em sans-serif,Trebuchet, Arial, Verdana, Helvetica;line-height : 1.5em;height : 100%;}p {width:90%;margin:10px auto;color: white;}";
                        break;
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    case Configuration.UI_MODE_NIGHT_NO:
                        WebSettingsCompat.setForceDark(webView.getSettings(), WebSettings.FORCE_DARK_OFF);
                        content = body + p;
                        break;
                }
            }

            // Uses the same style block order and heading span nesting as the English page, with
            // the question set in Spanish.
            String text = "<html>  " +
                    "<head>" +
                    "<title></title>" +
                    "<style type=\"text/css\">" + content + blue + red + italic + bold + link + "</style>"
                    + "</head>" +
                    "<body>" +
                    "<p><span class=\"blue\"><span class=\"bold\"><span class=\"italic\">&iquest;C&oacute;mo a&ntilde;adir una parada a la lista de favoritos?</span></span></span></p>" +
                    "<p>Para agregar una parada a la lista de favoritos, debes pulsar sobre el icono de la estrella que aparece en los listados de paradas,  como por ejemplo,  en la lista de paradas de una l&iacute;nea o en la lista de resultados de una b&uacute;squeda.</p>" +
                    "<p><span class=\"red\"><span class=\"bold\"><span class=\"italic\">&iquest;C&oacute;mo a&ntilde;adir un alias/recordatorio a una parada de mi lista de favoritos?</span></span></span></p>" +
                    "<p>Para a&ntilde;adir un alias/recordatorio a una parada de tu lista de favoritos, debes acceder a tu lista de favoritos. Si pulsas durante unos segundos sobre una de tus paradas favoritas, se mostrar&aacute; un formulario en el que podr&aacute;s identificar la parada con un recordatorio o alias.</p>" +
                    "<p><span class=\"blue\"><span class=\"bold\"><span class=\"italic\">&iquest;C&oacute;mo puedo consultar a qu&eacute; hora sale el primer autob&uacute;s, el &uacute;ltimo o las frecuencias oficiales?</span></span></span></p>" +
                    "<p>Puedes conocer a qu&eacute; hora sale el primer o el último autobús accediendo a la línea y seleccionando una direcci&oacute;n. Al realizar esta acci&oacute;n, estar&aacute;s viendo la lista de paradas del trayecto seleccionado, ahora, debes pulsar sobre el icono de informaci&oacute;n. Al pulsar sobre el icono de informaci&oacute;n, se mostrar&aacute; informaci&oacute;n sobre la frecuencia oficial de la l&iacute;nea para ese sentido.</p>" +
                    "<p><span class=\"red\"><span class=\"bold\"><span class=\"italic\">&iquest;C&oacute;mo puedo ver las paradas de una línea en el mapa?</span></span></span></p>" +
                    "<p>Puedes ver el recorrido de una línea en el mapa, seleccionando la línea (buscando la línea desde el apartado de \"todas la lineas\", buscador, ...) y seleccionando el trayecto deseado. Al seleccionar una línea, y un sentido, se mostrar&aacute; el listado de paradas, y pulsando el icono del mapa, podr&aacute;s ver directamente en el mapa las paradas del trayecto.</p>" +
                    "<p><span class=\"blue\"><span class=\"bold\"><span class=\"italic\">&iquest;C&oacute;mo puedo ver las paradas pr&oacute;ximas a mi posici&oacute;n?</span></span></span></p>" +
                    "<p>Para poder ver las paradas pr&oacute;ximas a tu ubicaci&oacute;n, debes de tener activado el GPS del dispositivo y pulsar sobre la opci&oacute;n del men&uacute; \"Mapa\". Conocer tu ubicaci&oacute;n puede tardar un tiempo. Si al acceder al mapa, no ha sido posible detectar tu posici&oacute;n, debes pulsar el icono que aparece en la parte superior derecha. Al pulsar sobre este icono, se realiza una nueva solicitud de tu posici&oacute;n.</p>" +
                    "<p><span class=\"red\"><span class=\"bold\"><span class=\"italic\">&iquest;C&oacute;mo puedo ver las paradas que hay en una direcci&oacute;n o ubicaci&oacute;n?</span></span></span></p>" +
                    "<p>Para poder ver las paradas que hay en una direcci&oacute;n, debes pulsar sobre la opci&oacute;n del men&uacute; \"Mapa\". Debes localizar la direcci&oacute;n en el mapa y ver&aacute;s que poco a poco se ir&aacute;n pintando las paradas que hay alrededor. Lo mismo pasa al moverte dentro del mapa, poco a poco, aparecer&aacute;n las paradas cercanas.</p>" +
                    "<p><span class=\"blue\"><span class=\"bold\"><span class=\"italic\">&iquest;C&oacute;mo puedo ver las paradas pr&oacute;ximas a una parada</span></span></span></p>" +
                    "<p>Puedes ver las paradas pr&oacute;ximas a otra parada, seleccionado el icono del mapa desde la pantalla de pr&oacute;ximas llegadas de la parada. Al seleccionar el icono del mapa de una parada, se mostrar&aacute; el mapa posicionando la parada. Al moverte dentro del mapa, se ir&aacute;n pintando las paradas que hay alrededor del trozo de mapa que est&aacute;s viendo.</p>" +
                    "<p><span class=\"red\"><span class=\"bold\"><span class=\"italic\">Buscador de paradas</span></span></span></p>" +
                    "<p>El buscador se encuentra en la parte superior. Para realizar una b&uacute;squeda, debes escribir el n&uacute;mero de parada o línea que deseas, y  pulsar sobre el icono de la lupa que aparece en el teclado para lanzar la b&uacute;squeda.</p>" +
                    "<p><span class=\"blue\"><span class=\"bold\"><span class=\"italic\">Consultar las pr&oacute;ximas llegadas de una parada</span></span></span></p>" +
                    "<p>Para consultar las pr&oacute;ximas llegadas de una parada, simplemente debes pulsar sobre la parada en cualquier de las pantallas de favoritos,  paradas de una l&iacute;nea o resultados de una b&uacute;squeda.</p>" +
                    "<p><span class=\"red\"><span class=\"bold\"><span class=\"italic\">C&oacute;mo configurar  la pantalla de inicio</span></span></span></p>" +
                    "<p>Puedes cambiar la pantalla de inicial de la App desde el men&uacute; de configuraci&oacute;n. Por defecto, la aplicaci&oacute;n al inicio muestra informaci&oacute;n de todas las l&iacute;neas.</p>" +
                    "<p><span class=\"italic\"><span class=\"blue\"><span class=\"bold\"><span class=\"italic\">Salir de la aplicaci&oacute;n       </span>       </span></span></span></p>" +
                    "<p>Existen dos maneras de cerrar la aplicaci&oacute;n. Una de las opciones es bien pulsar el bot&oacute;n volver hasta llegar a la primera pantalla,  en ese momento saldr&aacute; un mensaje de aviso indicando que debe pasar de nuevo el bot&oacute;n volver,  si lo haces,  la aplicaci&oacute;n se cerrar&aacute;. Otra manera m&aacute;s r&aacute;pida, es pulsar la opci&oacute;n del men&uacute; lateral 'Salir'.</p>" +
                    "</body>" +
                    "</html>";

            // The white background, software layer and UTF-8 data load match the English path step
            // for step.
            webView.setBackgroundColor(Color.WHITE);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
        }
    }


    /**
     * A null bundle is replaced so that layoutResId can always be stored. The key is put before
     * super.onCreate so the bundle passed on already carries the base-content layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppLog.logDebug(getClass().getName() + " onCreate");
        if (savedInstanceState == null)
            savedInstanceState = new Bundle();
        savedInstanceState.putInt("layoutResId", es.melvono.busmadridclassic.apk.R.layout.workspace_base_content);

        // The arguments are optional. Without them, informationRequest keeps whatever value it
        // already holds.
        Bundle savedInformation = getArguments();

        if(savedInformation != null) {
            // Reads the section back under the "informationRequest" key. A stored value of another
            // type would fail this cast.
            informationRequest = (WorkspaceSection) savedInformation.getSerializable("informationRequest");
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Drops the contentView and webView references before handing on to super.onDestroy.
     */
    @Override
    public void onDestroy()
    {
        contentView = null;
        webView = null;
        super.onDestroy();
    }
}
