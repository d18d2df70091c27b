package app.form

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import analytics.AnalyticsHolder
import app.analytics.DisplayMode
import app.analytics.TeamSide
import app.eventlog.EventLogRepositoryImpl
import app.game.GameUrls
import app.target.TargetDialogFragment
import app.target.TargetOption
import app.web.UrlChecks
import fr.calrevio.player.R
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

class GameWebViewFragment : Fragment(), TargetDialogFragment.TargetDialogListener {

    /**
     * Every navigation, page start and finish, and load error of the WebView passes through this
     * client, which also runs the bridge messages coming from injected scripts.
     */
    private val webViewClient = object : WebViewClient() {

        private fun handleUrl(uri: Uri): Boolean {
            // Return true if intercepted from source:// url
            if (uri.scheme == "source") {
                val json = Uri.decode(uri.toString().replace("source://", ""))
                val jsonObject = JSONObject(json)
                val id = jsonObject.optString("id")
                when (id) {
                    "onBadgesGet" -> {
                        // The nullable reads keep a JSON null badge as a Kotlin null instead of a
                        // string; each badge is null when the page showed no badge for that link.
                        val profileBadge = jsonObject.optNullableString("profileBadge")
                        val messageBadge = jsonObject.optNullableString("messageBadge")
                        val companyBadge = jsonObject.optNullableString("companyBadge")
                        // The three badge values go to the WebView's message queue inside a
                        // runnable, so they are handled after this callback returns.
                        webView.post(StringArgsRunnable(this@GameWebViewFragment, profileBadge, messageBadge, companyBadge))
                    }
                    "fillCaptcha" -> {
                        val captchaBase64 = jsonObject.optString("captcha")
                        // The data-URL prefix that canvas.toDataURL adds is removed, and any
                        // spaces are turned back into '+' before Base64 decoding.
                        val bitmapData = Base64.decode(captchaBase64.replace("data:image/png;base64,", "").replace(" ", "+"), Base64.DEFAULT)
                        var bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.size)
                        // The image is scaled by twice the screen density. With a density of 2.0
                        // the factor is 4, so a 50×20 captcha becomes 200×80. Passing false to
                        // createScaledBitmap turns off filtering, which keeps the enlarged pixels
                        // hard-edged.
                        val scale = 2 * Resources.getSystem().displayMetrics.density
                        // An image that cannot be decoded leaves the captcha picture empty.
                        if (bitmap != null) bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).roundToInt(), (bitmap.height * scale).roundToInt(), false)

                        captchaImageView.run {
                            setImageBitmap(bitmap)
                        }
                        captchaValidate.run {
                            // The validate button gets click code 1; the copy button gets code 0
                            // in onViewCreated.
                            setOnClickListener(FragmentClickListener(this@GameWebViewFragment, 1))
                        }
                        captchaEditText.run {
                            setOnEditorActionListener(EditorActionListener(this@GameWebViewFragment))
                        }
                        captchaContainer.run {
                            visibility = View.VISIBLE
                        }
                        // Each new captcha clears the previous answer, focuses the field and asks
                        // for the soft keyboard.
                        captchaEditText.run {
                            setText("")
                            requestFocus()
                            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.showSoftInput(captchaEditText, InputMethodManager.SHOW_IMPLICIT)
                        }
                    }

                    "getNextTurnDate" -> {
                        // This message comes from the script injected on the game page that reads
                        // the first two rows of the page's first table.
                        val serverTime = jsonObject.optString("serverDate")
                        val nextTurn = jsonObject.optString("nextTurn")
                        EventLogRepositoryImpl.INSTANCE.log(webView.context, "WebViewFragment - onNextTurnGet nextTurn : $nextTurn | serverTime : $serverTime")

                        // The credentials are saved only once this game-page message arrives.
                        // commit() writes synchronously, before the next-turn value is written.
                        webView.context.getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE)
                                .edit()
                                .putString("NvS.Pseudo", pseudo)
                                .putString("NvS.Password", password)
                                .commit()

                        // The label prefix is removed and whitespace trimmed, so only the turn
                        // text is stored under "NvS.NextTurn".
                        val value = nextTurn.replace("Prochain tour : ", "").trim()

                        webView.context.getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE)
                                .edit()
                                .putString("NvS.NextTurn", value)
                                .commit()

                        // The server time is kept in a shared static field rather than in
                        // preferences.
                        AppConstants.serverTime = (serverTime.replace("Heure serveur : ", "").trim())
                    }

                    "onCharacterGet" -> {
                        val team = jsonObject.optString("team")
                        val name = jsonObject.optString("name")
                        val imgSrc = jsonObject.optString("imgSrc")
                        val hasAccessToHeadquarter = jsonObject.optBoolean("headquarterAccess", false)

                        EventLogRepositoryImpl.INSTANCE.log(webView.context, "WebViewFragment - onCharacterGet : $team")

                        // The team is written before the analytics block below, because that block
                        // reads it back from the same preferences.
                        webView.context.getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE)
                                .edit()
                                .putString("NvS.Team", team)
                                .commit()

                        // Character details are passed to the WebView's queue inside a runnable,
                        // like the badges above.
                        webView.post(NotifyTeamRunnable(this@GameWebViewFragment, team, name, imgSrc, hasAccessToHeadquarter))


                        // With no activity, for instance after the fragment is detached, the
                        // analytics step is skipped. The host@ label lets setCurrentScreen receive
                        // the activity itself.
                        activity?.run host@{
                            val teamPreferences = getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE)
                                    .getString("NvS.Team", null)

                            // These defaults (screen override on, move override off) match the
                            // ones onPageFinished uses when choosing which scripts to inject.
                            val override = getSharedPreferences("NvS.Settings", Context.MODE_PRIVATE).getBoolean("NvS.ScreenOverride", true)
                            val moveOverride = getSharedPreferences("NvS.Settings", Context.MODE_PRIVATE).getBoolean("NvS.MoveOverride", false)
                            val displayMode = if (override) DisplayMode.SMARTPHONE else DisplayMode.DEFAULT
                            // Only the exact values "nord" and "sud" map to a side. Any other
                            // value, and a missing preference, gives UNKNOWN.
                            val teamSide = when {
                                teamPreferences == "nord" -> TeamSide.NORTH
                                teamPreferences == "sud" -> TeamSide.SOUTH
                                else -> TeamSide.UNKNOWN
                            }
                            // When no analytics wrapper is set, nothing is recorded.
                            AnalyticsHolder.wrapper?.apply {
                                analytics.run {
                                    setUserProperty("team", teamSide.label)
                                    setUserProperty("display", displayMode.label)
                                    setUserProperty("override_clicks", if (moveOverride) "true" else "false")

                                    setCurrentScreen(this@host, "game", null)
                                    logEvent("game_display", null)
                                }
                            }
                        }
                    }

                    "onTargetSelectClicked" -> {
                        val selectName = jsonObject.optString("attackSelectName")
                        // A message without an options array produces an empty list, and the
                        // dialog still opens.
                        val optionsArray = jsonObject.optJSONArray("options") ?: JSONArray()
                        val options = ArrayList<TargetOption>(optionsArray.length())
                        optionsArray.let {
                            for (i: Int in 0 until optionsArray.length()) {
                                val option = optionsArray.optJSONObject(i)
                                options.add(TargetOption(option.optString("text"), option.optString("color"), option.optString("value"), option.optBoolean("selected")))
                            }
                            // When the page marks no option as selected, the first option is
                            // chosen. For example, [A(false), B(false)] becomes [A(true),
                            // B(false)]. An empty list stays empty.
                            if (!options.any { it.selected }) {
                                options.firstOrNull()?.run { selected = true }
                            }
                        }

                        // The dialog is shown on the child fragment manager. This fragment
                        // implements TargetDialogListener, and its onTargetSelected writes the
                        // chosen option back into the page.
                        val dialog = TargetDialogFragment().apply {
                            arguments = Bundle().apply {
                                putString("TargetDialog.name", selectName)
                                putParcelableArrayList("TargetDialog.targets", options)
                            }
                        }
                        dialog.show(childFragmentManager, TargetDialogFragment::class.java.name)
                    }

                    "onSourceCodeLoaded" -> {
                        // The full page HTML is kept here and replaced each time the game page
                        // finishes loading.
                        sourceCode = jsonObject.optString("sourceCode")
                    }
                }

                return true
            } else {
                // While a page is loading, navigations such as server redirects are left to the WebView.
                return !pageLoading && listener?.shouldOverrideUrl(uri) == true
            }
        }

        // This pre-Lollipop overload and the request-based one below both route to handleUrl, so
        // bridge messages work on every API level.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val uri = Uri.parse(url)
            return handleUrl(uri)
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return handleUrl(request.url)
        }

        // onPageStarted shows the loading view for every page, sets pageLoading, and hides the
        // copy button until the game page finishes.
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            EventLogRepositoryImpl.INSTANCE.log(view.context, "WebViewFragment - onPageStarted : $url")

            super.onPageStarted(view, url, favicon)

            loadingView.run {
                visibility = View.VISIBLE
            }
            // Pages listed in GameUrls.urls are hidden while they load. onPageFinished only makes
            // non-listed pages visible again, so these pages stay behind the loading view while
            // credentials are filled in.
            if (url in GameUrls.urls) view.run {
                visibility = View.INVISIBLE
            }
            pageLoading = true

            copyToClipboard.visibility = View.GONE
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            pageLoading = false

            EventLogRepositoryImpl.INSTANCE.log(view.context, "WebViewFragment - onPageFinished : $url")

            // Login page: the injected script sends the captcha image to handleUrl and fills the
            // username and password fields. Backslashes are escaped before quotes, so a'b\ becomes
            // a\'b\\. In the reverse order, the backslash added for the quote would be doubled.
            if (url in GameUrls.urls) {
                // started is true only for the login URL that carries the new-turn query, and it
                // is passed to onAutoLoginFinished.
                val started = url == "https://nord-vs-sud.com/index.php?nouveau_tour=ok"
                view.loadUrl("""javascript: {
    function onCaptchaLoaded() {
        console.log('onCaptchaLoaded');
        var img = $('form img').get(0);
        var canvas = document.createElement('canvas');
        canvas.width = img.width;
        canvas.height = img.height;
        canvas.getContext('2d').drawImage(img, 0, 0, img.width, img.height);
        
        var data = {};
        data.id = "fillCaptcha";
        data.captcha = canvas.toDataURL("image/png", 1.0);
        
        window.location.href="source://"+encodeURI(JSON.stringify(data));
    } 
    
    var img = $('form img').get(0);
    img.onload = onCaptchaLoaded;
    
    if (img.complete) {
        onCaptchaLoaded()
    }
    $('#pseudo').val('${pseudo.replace("\\", "\\\\").replace("'", "\\'")}');
    $('#password').val('${password.replace("\\", "\\\\").replace("'", "\\'")}');
}""")
                EventLogRepositoryImpl.INSTANCE.log(view.context, "NvsDownLoadManager - injecting : autoLoginFromForm")

                // The first time the login page finishes, no callback is made. Later visits, such
                // as a return to the login page, report onAutoLoginFinished. firstLogin survives
                // state saves through onSaveInstanceState.
                if (!firstLogin) {
                    listener?.onAutoLoginFinished(started)
                }

                firstLogin = false
            } else if (url == "https://nord-vs-sud.com/login.php") {
                listener?.onSessionExpired()
            } else if (url.startsWith("https://nord-vs-sud.com/jeu/jouer.php")) {
                val context = view.context


                // The whole HTML of the page is sent back as onSourceCodeLoaded and stored for
                // copying.
                view.loadUrl("""javascript: {
    var sourceCode = $('html')[0].outerHTML;
            
    var data = {};
    data.id = "onSourceCodeLoaded";
    data.sourceCode = sourceCode;
    
    window.location.href="source://"+encodeURI(JSON.stringify(data));
    undefined;
}""")

                // The server time and next-turn text are read from the first two rows of the
                // page's first table.
                view.loadUrl("""javascript: {
    var tables = document.getElementsByTagName('table');
    var table = tables[0];
    var serverDate = table.rows[0].cells[0].innerText;
    var nextTurn = table.rows[1].cells[0].innerText;
    
    var data = {};
    data.id = "getNextTurnDate";
    data.serverDate = serverDate;
    data.nextTurn = nextTurn;
    
    window.location.href="source://"+encodeURI(JSON.stringify(data));
    undefined;
}""")

                // The team is taken from the file name of the image in the second table. The
                // greedy prefix makes the capture the text between the last underscore and ".gif",
                // so ".../x_nord.gif" gives "nord". The name comes from the selected option of the
                // character list.
                view.loadUrl("""javascript: {
    var table = $('table')[1];
    var td = $(table).find('td')[0];
    var img = $(td).find('img')[0];
    var imgSrc = img.src;
    
    var regex = RegExp('^(?:.+)_(.+)\.gif${'$'}');
    var team = regex.exec(imgSrc)[1];
    var name = $($('select[name="liste_perso"]')[0]).find("option[selected]")[0].innerHTML;
    var hasAccessToHeadquarter = $('a[href="etat_major.php"]').length > 0;

    var data = {};
    data.id = "onCharacterGet";
    data.team = team;
    data.name = name;
    data.imgSrc = imgSrc;
    data.headquarterAccess = hasAccessToHeadquarter;
    
    window.location.href="source://"+encodeURI(JSON.stringify(data));
    undefined;
}""")

                // With screen override on (the default), the next five scripts only declare
                // functions, and the script at 494 calls them. In non-strict JavaScript, function
                // declarations inside these blocks become page-wide globals, which is what lets
                // the later script reach them. The declaring scripts must run first.
                if (context.getSharedPreferences("NvS.Settings", Context.MODE_PRIVATE).getBoolean("NvS.ScreenOverride", true)) {
                    // This Kotlin Boolean is written into the moveContent script as a literal true
                    // or false and passed to getOverrideRosette.
                    val moveOverrideEnabled = context.getSharedPreferences("NvS.Settings", Context.MODE_PRIVATE).getBoolean("NvS.RosetteMoveOverride", false)
                    // hideHeader hides the first three rows of the header table and the first
                    // table, then reports the profile, company and message badges by matching each
                    // badge's sibling link.
                    view.loadUrl("""javascript: {
    function hideHeader() {
        var buttonStr = ${'$'}(${'$'}('body>center>table')[0]).find('tr');
        ${'$'}(buttonStr[0]).hide();
        ${'$'}(buttonStr[1]).hide();
        ${'$'}(buttonStr[2]).hide();
        
        ${'$'}(${'$'}('table')[0]).hide();
    
        var profileBadge = null;
        var messageBadge = null;
        var companyBadge = null;
        var badges = buttonStr.find('.badge');
        for (var i = 0; i < badges.length; i++) {
            var badge = badges[i];
            var href = ${'$'}(badge).siblings()[0].href;
            if (href.endsWith('profil.php')) {
               profileBadge = badge.textContent;
            } else if (href.endsWith('compagnie.php')) {
                companyBadge = badge.textContent;
            } else if (href.endsWith('messagerie.php')) {
                messageBadge = badge.textContent;
            }
        }
            
        var data = {};
        data.id = "onBadgesGet";
        data.profileBadge = profileBadge;
        data.messageBadge = messageBadge;
        data.companyBadge = companyBadge;
        
        window.location.href="source://"+encodeURI(JSON.stringify(data));
    }
}""")
                    // getOverrideRosette covers the move table with a translucent overlay and a
                    // close button. This happens only when the override is on and the last
                    // dismissal is absent or more than 600000 ms old; a dismissal 5 minutes ago
                    // (300000 ms) leaves the table uncovered.
                    view.loadUrl("""javascript: {
    function getOverrideRosette(moveTableHTML, height, isRosetteMoveOverride) {
        var lastDisabling = localStorage.getItem('nvsPlayer.rosetteDisabling');
        var overrideRosetteMove = isRosetteMoveOverride && (lastDisabling == null || Date.now() - lastDisabling > 600000); /* 10 minutes */
        if (overrideRosetteMove) {
            return "<div style='position:relative;width:100%'>"+
                moveTableHTML +
                "<div style='position:absolute;top:0px;width:100%;background-color:#FFFFFF99;height:"+height+"' id='moveTableProtection' />"+
                "<button style='position:absolute;top:8px;right:8px' id='moveTableProtectionClose'>×</button>"+
            "</div>";
        } else {
            return moveTableHTML;
        }
    }
}""")
                    // circleMyUnit puts a gold border on the map image whose tooltip links to the
                    // currently selected character's id. It relies on the original table order, so
                    // it must run before moveContent removes the content.
                    view.loadUrl("""javascript: {
    function circleMyUnit() {
        var content = ${'$'}('body>table')[2];
        var contentTable = ${'$'}('body>table>tbody>tr>td>table');
        var visu = ${'$'}(contentTable)[4];
        
        var myUnitId = ${'$'}("select[name='liste_perso']>option:selected")[0].value;
        var myUnit = ${'$'}(visu).find("div:contains("+myUnitId+")>img[data-original-title*=\"evenement.php?infoid="+myUnitId+"\"]");
        ${'$'}(myUnit).css("border", "gold solid 2px");
    }
}""")
                    // overrideClickOnSelect re-inserts the select inside a wrapper with a
                    // transparent mask on top. A tap on the mask sends every option's text, color,
                    // value and selected flag to handleUrl, and the page's own dropdown never
                    // opens. The select is looked up by name on each tap because it was re-created
                    // from its HTML.
                    view.loadUrl("""javascript: {
    function overrideClickOnSelect(select) {
        var parent = select.parent();
        var selectName = select.attr("name");
        var width = select.outerWidth() + 'px';
        var height = select.outerHeight() + 'px';

        select.remove();
        var wrapperId = "wrapper-"+selectName;
        
        parent.append("<div id='"+wrapperId+"' style='position:relative'>"+select[0].outerHTML+"<div class='mask' style='position:absolute;top:0px;width:"+width+";height:"+height+"'/></div>");

        ${'$'}('#'+wrapperId+'>.mask').click( function(event){
            var currentSelect = ${'$'}('select[name="'+selectName+'"]');
            var data = {};
            data.id = "onTargetSelectClicked";
            data.attackSelectName = selectName;
            var options = currentSelect.find('option');
            
            var optionsArray = [];
            var index = 0;
            
            for (index = 0; index < options.length; index++) {
                var json = {};
                var option = ${'$'}(options[index]);
                json.color = option.css("color");
                json.value = option.val();
                json.text = option.text();
                json.selected = option.attr('selected') == "selected";
                
                console.log(option.val() + " : " + option.css("color") +" || " +option.attr('selected'));
                optionsArray[index] = json;
            }
            data.options = optionsArray;
            
            window.location.href="source://"+encodeURI(JSON.stringify(data));
        
            event.preventDefault();
            event.stopPropagation();
            event.stopImmediatePropagation();
            return false;
        });
    }
}""")
                    // moveContent takes the stat header, stat content, battle stats, move table,
                    // map view and actions tables by index. When there is no sixth table, the
                    // indices shift and there is no move table. The original content is removed
                    // and re-appended in this order: stats, map, move table, battle stats,
                    // actions. Trailing SCRIPT elements are skipped when deciding whether a BR
                    // separator is needed.
                    view.loadUrl("""javascript: {
    function moveContent() {
        var content = ${'$'}('body>table')[2];
        var contentTable = ${'$'}('body>table>tbody>tr>td>table');
        
        var statHeader = ${'$'}(contentTable)[0];
        var statContent = ${'$'}(contentTable)[1];
        var battleStat = ${'$'}(${'$'}(contentTable)[2]);
        var moveTable = ${'$'}(contentTable)[3];
        var visu = ${'$'}(contentTable)[4];
        var actions = ${'$'}(contentTable)[5];
        
        if (!actions) {
            actions = visu;
            visu = moveTable;
            moveTable = undefined;
        }
        
        if (moveTable) {
            var moveTableHeight = ${'$'}(moveTable).outerHeight()+'px';
         }
        
        ${'$'}(content).remove();
        
        var lastTagName;
        var children = document.getElementsByTagName('body')[0].children;
        for (var i = children.length - 1; i >= 0; i--) {
            lastTagName = children[i].tagName;
            if (lastTagName != "SCRIPT") {
                break;
            }
        }
        
        var body = ${'$'}('body');
        if (lastTagName != "BR") {
            body.append("<br/>");
        }

        body.append('<center>'+statHeader.outerHTML+'</center>');
        body.append('<center>'+statContent.outerHTML+'</center>');

        body.append('<br />');

        body.append('<center>'+visu.outerHTML+'</center>');

        body.append('<br />');

        if (moveTable) {
            var moveTableWithProtection = getOverrideRosette(moveTable.outerHTML, moveTableHeight, $moveOverrideEnabled);
            body.append(moveTableWithProtection);
        }

        body.append('<br />');

        battleStat.find('form').attr('id','attackForm');
        battleStat.find('select').attr('form','attackForm');
        battleStat.find('input').attr('form','attackForm');

        body.append('<center>'+battleStat[0].outerHTML+'</center>');
        
        try {
            overrideClickOnSelect(${'$'}("select[name='id_attaque_cac']"));
        } catch(e) {
            console.log(e);
        }
        try {
            overrideClickOnSelect(${'$'}("select[name='id_attaque_dist']"));
        } catch(e) {
            console.log(e);
        }

        body.append('<br />');

        body.append('<center>'+actions.outerHTML+'</center>');

        if (moveTable) {
            ${'$'}('#moveTableProtectionClose').click(function() {
                localStorage.setItem('nvsPlayer.rosetteDisabling', Date.now());
                ${'$'}('#moveTableProtection').hide();
                ${'$'}('#moveTableProtectionClose').hide();
            });
        }
    }
}""")
                    // The functions run in the order hideHeader, circleMyUnit, moveContent. The
                    // viewport meta is then replaced with device width at scale 0.6, and tooltips
                    // and popovers are set up again on the re-inserted elements.
                    view.loadUrl("""javascript: {
    (function() {
        hideHeader();
        circleMyUnit();
        moveContent();
        
        ${'$'}('head>meta[name="viewport"]').remove(0);
        ${'$'}('head').append('<meta name="viewport" content="width=device-width, initial-scale=0.6"/>');
        
        ${'$'}(function () {
			${'$'}('[data-toggle="tooltip"]').tooltip();
			${'$'}('[data-toggle="popover"]').popover(); 
		})
    })();
}""")
                } else {
                    // Without screen override the layout is left as it is, and only the badges are
                    // reported.
                    view.loadUrl("""javascript: {
var buttonStr = ${'$'}(${'$'}('body>center>table')[0]).find('tr');
var profileBadge = null;
var messageBadge = null;
var companyBadge = null;
var badges = buttonStr.find('.badge');
for (var i = 0; i < badges.length; i++) {
    var badge = badges[i];
    var href = ${'$'}(badge).siblings()[0].href;
    if (href.endsWith('profil.php')) {
       profileBadge = badge.textContent;
    } else if (href.endsWith('compagnie.php')) {
        companyBadge = badge.textContent;
    } else if (href.endsWith('messagerie.php')) {
        messageBadge = badge.textContent;
    }
}
    
var data = {};
data.id = "onBadgesGet";
data.profileBadge = profileBadge;
data.messageBadge = messageBadge;
data.companyBadge = companyBadge;

window.location.href="source://"+encodeURI(JSON.stringify(data));
undefined;
}""")
                }

                // With move override on, each move link whose image does not begin with the arrow
                // path asks for confirmation before navigating. The confirm text comes from the
                // string resource.
                if (context.getSharedPreferences("NvS.Settings", Context.MODE_PRIVATE).getBoolean("NvS.MoveOverride", false)) {
                    val message = view.context.getString(R.string.webview_move_override)
                    view.loadUrl("""javascript: {
    function replaceMoveLinksWithPopup() {
        var moveLinks = ${'$'}("a[href^='jouer.php?mouv=']");
        for (var i = 0; i < moveLinks.length; i++) {
            var link = moveLinks[i];
            var imgSrc = ${'$'}(link).children().attr("src");
            if (!imgSrc.startsWith('../fond_carte/fleche')) {
                ${'$'}(link).click(function() {
                    return openPopup(${'$'}(this).attr('href'));
                })
            }
        }
        console.log('click on neighbor cases has been override');
    }
    
    function openPopup(href) {
        var result = confirm("$message");
        if (result == true) {
            window.location.href = href;
        }
        return false;
    }
    
    (function() {
        'use strict';
        replaceMoveLinksWithPopup();
    })();
}""")
                }

                // The copy button and onGameLoaded are reached only on game-page loads, after all
                // scripts have been queued.
                copyToClipboard.visibility = View.VISIBLE

                listener?.onGameLoaded()
            }

            // Every page not in GameUrls.urls is revealed here; listed pages stay hidden behind
            // the loading view.
            if (url !in GameUrls.urls) {
                loadingView.run {
                    visibility = View.GONE
                }
                view.run {
                    visibility = View.VISIBLE
                }
            }
        }

        // From API 23 on, the request-based overload below handles errors, so this one returns at
        // once. A connection error on a known external URL is ignored; any other error, or a null
        // URL, reports an expired session.
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return
            }
            if (errorCode == WebViewClient.ERROR_CONNECT) {
                if (failingUrl == null || !UrlChecks.isExternalUrl(failingUrl)) {
                    listener?.onSessionExpired()
                }
            } else {
                listener?.onSessionExpired()
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                EventLogRepositoryImpl.INSTANCE.log(view.context, "WebViewFragment - onReceivedError : ${error.description}")
            } else {
                EventLogRepositoryImpl.INSTANCE.log(view.context, "WebViewFragment - onReceivedError : $error")
            }
            // Only the page itself failing ends the session, not one of its images or scripts.
            if (!request.isForMainFrame) return
            if (error.errorCode == WebViewClient.ERROR_CONNECT) {
                if (!UrlChecks.isExternalUri(request.url)) {
                    listener?.onSessionExpired()
                }
            } else {
                listener?.onSessionExpired()
            }
        }
    }

    /**
     * For a JSON null, optString gives the text "null"; checking isNull first returns a Kotlin
     * null instead.
     */
    private fun JSONObject.optNullableString(key: String): String? {
        return if (this.isNull(key)) null else this.optString(key)
    }

    /**
     * Both credentials come from the fragment arguments in onCreate; a missing value throws there.
     */
    lateinit var pseudo: String
    lateinit var password: String
    /**
     * Set in onAttach and cleared in onDetach, so callbacks that arrive while detached are dropped
     * through the safe calls.
     */
    var listener: Listener? = null
        private set
    lateinit var webView: WebView
    private lateinit var loadingView: View
    private lateinit var copyToClipboard: View
    private lateinit var captchaContainer: View
    private lateinit var captchaImageView: ImageView
    private lateinit var captchaEditText: EditText
    private lateinit var captchaValidate: View
    /**
     * Set in onPageStarted and cleared in onPageFinished; handleUrl reads it to leave in-progress
     * navigations alone.
     */
    var pageLoading = false
    var sourceCode = ""
    /**
     * True until the first login page finishes; it decides whether onAutoLoginFinished is called.
     */
    var firstLogin = true

    /**
     * Implemented by the parent fragment or the hosting activity, which receive navigation
     * decisions and game and session events.
     */
    interface Listener {
        fun shouldOverrideUrl(uri: Uri): Boolean
        fun onGameLoaded()
        fun onSessionExpired()
        fun onAutoLoginFinished(started: Boolean)
        fun onBadgesUpdated(profileBadge: String?, messageBadge: String?, companyBadge: String?)
        fun onCopySourceCode(sourceCode: String)
        fun onCharacterLoaded(team: String, name: String, imgSrc: String, hasAccessToHeadquarter: Boolean)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        (parentFragment ?: activity).let { if (it is Listener) listener = it else listener = activity as Listener }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pseudo = arguments?.getString("pseudo")!!
        password = arguments?.getString("password")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.webview_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /**
     * The WebView's history is saved along with firstLogin, so a re-created fragment restores the
     * page rather than starting over.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("FIRST_LOGIN", firstLogin)
        webView.saveState(outState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        webView = view.findViewById(R.id.webview)
        loadingView = view.findViewById(R.id.webview_loading)
        copyToClipboard = view.findViewById(R.id.copyToClipboard)
        captchaContainer = view.findViewById(R.id.captchaContainer)
        captchaImageView = view.findViewById(R.id.captcha)
        captchaEditText = view.findViewById(R.id.captchaEditText)
        captchaValidate = view.findViewById(R.id.validate)

        // Defaults to true on a fresh start, so the first login page does not report
        // onAutoLoginFinished.
        firstLogin = savedInstanceState?.getBoolean("FIRST_LOGIN") ?: true

        webView.run {
            settings.run {
                javaScriptEnabled = true
                setSupportZoom(true)
                // DOM storage is needed for the localStorage timestamp that the move-table overlay
                // uses to remember dismissals.
                domStorageEnabled = true
                builtInZoomControls = true
                displayZoomControls = false
                // LOAD_NO_CACHE fetches each page from the network, so the injected scripts see
                // current game state.
                cacheMode = WebSettings.LOAD_NO_CACHE
                loadWithOverviewMode = true
                useWideViewPort = true
            }
            webViewClient = this@GameWebViewFragment.webViewClient
            requestFocus()
            // When a page tries to close its window, or fails to close it (as the matched console
            // messages show), the game page is loaded instead.
            webChromeClient = object : WebChromeClient() {
                override fun onCloseWindow(window: WebView?) {
                    window?.loadUrl("https://nord-vs-sud.com/jeu/jouer.php")
                }

                override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                    val message = consoleMessage.message()
                    if (message == "Scripts may close only the windows that were opened by them."
                            || message == "Scripts may close only the windows that were opened by it.") {
                        webView.loadUrl("https://nord-vs-sud.com/jeu/jouer.php")
                    }
                    return super.onConsoleMessage(consoleMessage)
                }
            }
        }

        copyToClipboard.setOnClickListener(FragmentClickListener(this, 0))

        // A fresh start opens the site's home page. After re-creation, the saved WebView history
        // is restored instead.
        if (savedInstanceState == null) {
            webView.loadUrl("https://nord-vs-sud.com")
        } else {
            webView.restoreState(savedInstanceState)
        }
    }

    /**
     * The typed answer is escaped like the credentials, written into the page's captcha field, and
     * the login form is submitted. Then the captcha panel is hidden and the keyboard closed.
     */
    fun submitCaptcha() {
        val captcha = captchaEditText.text.toString()
        webView.loadUrl("""javascript: {
    $('[name="captcha"]').val('${captcha.replace("\\", "\\\\").replace("'", "\\'")}');
    $('#login').submit();
}""")
        captchaContainer.run {
            visibility = View.GONE
        }
        captchaEditText.clearFocus()
        val imm = captchaEditText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(captchaEditText.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * The selected attribute is cleared on every option of the named select and set on the one
     * whose value matches. For example, name id_attaque_cac with value 12 leaves only
     * option[value="12"] selected.
     */
    override fun onTargetSelected(name: String, option: TargetOption) {
        webView.loadUrl("""javascript: {
    $('select[name="$name"]>option').attr('selected', false);
    $('select[name="$name"]>option[value="${option.value}"]').attr('selected', true);
}""")
    }
}
