package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImage;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageEnhanced;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageNormal;
import com.zendanor.client.android.bookstore.reader.commons.view.TransparentDialog;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;
import java.io.IOException;

/**
 * JavaScriptInterface is a class which handles calls from Javascript and has
 * methods that could be called from JS
 */

public class JavaScriptInterface {

	/** The Constant TAG. */
	private static final String TAG = "JavaScriptInterface";

	/**
	 * Folder from which the images of DRM migrated books are shown.
	 */
	public static final String TEMPFOLDER_PATH = "file:///data/user/0/com.zendanor.ioffline/files/temp/";

	/** The body content passed from JS. */
	public String bodycontent;

	/** Variable to store Image paths, for Decrypting */
	private String imagePaths;

	/** The count of results returned. */
	public int count = -1;

	/** The currentpoint. */
	public int currentpoint = -1;

	/** The rangy. */
	public boolean rangy = false;

	/** Variable holds the path of the video that must be decrypted. */
	String mVideoPath = null;

	/**
	 * Obfuscated and unobfuscated font urls read from the sharedpreferences
	 */
	public String mObfURL, mUnObfURL;

	/** The shared preferences. */
	private GoogleVersionPreferences mSharedPreferences;

	/** The interface name,JS object that would be accessed by TextSelection.'methodname' manner */
	private final String interfaceName = "TextSelection";

	/** Restores the background of the oldest element highlighted on mouse down */
	static String onMouseUpUnhighlight = "function (event){console.log('nah');queueEl.shift().style.background = queueBackground.shift();}";
	/**background changes created for the selected text*/

	static String onMouseDownHighlight = "function (event){queueEl.push(event.srcElement);queueBackground.push(event.srcElement.style.background);event.srcElement.style.background='#c0cfbc';var check =event.srcElement.innerText; TextSelection.speechText(check);setTimeout("
			+ onMouseUpUnhighlight + ", 50000)}";

	/** To change image source */
	public static String changeImage = "javascript:function changeImage(oldPath, newPath) {"
			+ "var image = document.getElementsByTagName('img');"
			+ "var imageLength = image.length;"
			+ "var i=0;"
			+ "for (; imageLength  > i; i++) {"
			+ "if (image[i].src == oldPath) {"
			+ "image[i].src = newPath;"
			+ "break;"
			+ "}"
			+ "}"
			+ "if( (i >= imageLength-1) && (imageLength > 0) ){"
			+ "console.log('adding listener to image');"
			+ "image[imageLength-1].addEventListener('load',function(){nativeChapterScroll('image');},true);"
			+ "}" + "}";

	/** To get all image source */
	public static String getAllImage = "javascript:function getAllImage() {"
			+ "var image = document.getElementsByTagName('img');"
			+ "var imageLength = image.length;" + "var imgString  = '';"
			+ "for (var i = 0; imageLength  > i; i++) {"
			+ "var x = image[i].src;" + "if (i == imageLength - 1) {"
			+ "imgString = imgString + x;" + "} else {"
			+ "imgString = imgString + x + ',';" + "}" + "}"
			+ "return imgString;" + "}";

	/** To change video source */
	public static String changeVideo = "javascript:function changeVideo(oldPath, newPath) {"
			+ "var video = document.getElementsByTagName('video');"
			+ "var videoLength = video.length;"
			+ "for (var i = 0; videoLength  > i; i++) {"
			+ "if (video[i].src == oldPath) {"
			+ "video[i].src = newPath;" + "}" + "}" + "}";

	/** To get all video source */
	public static String getAllvideos = "javascript:function getAllvideos() {"
			+ "var video = document.getElementsByTagName('video');"
			+ "var videoLength = video.length;" + "var videoString  = '';"
			+ "for (var i = 0; videoLength  > i; i++) {"
			+ "var x = video[i].src;" + "if (i == videoLength - 1) {"
			+ "videoString = videoString + x;" + "} else {"
			+ "videoString = videoString + x + ',';" + "}" + "}"
			+ "return videoString;" + "}";

	/**
	 * The list is handed back through passDRMImagePaths rather than returned, because a script run
	 * via loadUrl gives no return value. Sources are joined with commas and no trailing comma, and
	 * an empty page gives "".
	 */
	public static String getAllImageInOldApi = "javascript:function getAllImageInOldApi() {"
			+ "var image = document.getElementsByTagName('img');"
			+ "var imageLength = image.length;"
			+ "var imgString  = '';"
			+ "for (var i = 0; imageLength  > i; i++) {"
			+ "var x = image[i].src;"
			+ "if (i == imageLength - 1) {"
			+ "imgString = imgString + x;"
			+ "} else {"
			+ "imgString = imgString + x + ',';"
			+ "}"
			+ "}"
			+ "TextSelection.passDRMImagePaths(imgString);" + "}";

	/**
	 * Same as the image variant, with the list handed back through passDRMVideoPaths.
	 */
	public static String getAllvideosInOldApi = "javascript:function getAllvideosInOldApi() {"
			+ "var video = document.getElementsByTagName('video');"
			+ "var videoLength = video.length;"
			+ "var videoString  = '';"
			+ "for (var i = 0; videoLength  > i; i++) {"
			+ "var x = video[i].src;"
			+ "if (i == videoLength - 1) {"
			+ "videoString = videoString + x;"
			+ "} else {"
			+ "videoString = videoString + x + ',';"
			+ "}"
			+ "}"
			+ "TextSelection.passDRMVideoPaths(videoString);" + "}";

	/** calling events onload of image or document body*/
			 public static String chapterScroll = "javascript:function nativeChapterScroll(check){"
					 	+ "if(document.getElementsByTagName('img').length == 0 && check === 'doc')"
					 	+ "{TextSelection.setChapterScroll();"
					 	+ "console.log('scroll from doc');"
			 			+ "}else if(check === 'image')"
			 			+ "{TextSelection.setChapterScroll();"
			 			+ "console.log('scroll form image ');"
			 			+ "}"
			 			+ "}";

	/** added document to event listener*/
			 public static String listen = "javascript:function addListener(){"
			 			+ "console.log('listener added to doc');"
			 			+ "if(!window.docChapterScroll){window.docChapterScroll=function(){nativeChapterScroll('doc');};}"
			 			+ "document.removeEventListener('load',window.docChapterScroll,true);"
			 			+ "document.addEventListener('load',window.docChapterScroll,true);"
			 			+ "}";

	/** The reader. */
	public CustomWebView reader;

	/*
	 * ......This JavaScript code is used to recognize the click event occured
	 * in the note reference or glossary terms and go to the notes / glossary
	 * terms through showPopup_epub3.....
	 */

	/** The pop up **/
	String showpopUp = "javascript:function popupNotes(){var noteref = document.getElementsByTagName('a');var display='';var epubtype='';var content='';var tag_id='';for(var i=0;i<noteref.length;i++){epubtype=noteref[i].getAttribute('epub:type');if(epubtype != null){noteref[i].addEventListener('click',function(e){e.preventDefault();display=this.getAttribute('href');tag_id=this.getAttribute('id');content=this.textContent;TextSelection.showLog('showpopUp');TextSelection.showLog('showpopUp : href = '+display);TextSelection.showLog('showpopUp : id = '+tag_id);TextSelection.showLog('showpopUp : content = '+content);TextSelection.showPopup_epub3(display,tag_id,content);});}}}";

	/*
	 * ......This JavaScript for perform pagination for protrait and landscape
	 * orientation where mode is for checking orientation.......
	 */
    /** The pagination. */
    String pagination = "javascript:function pagination(mode) { var d = document.getElementsByTagName('html')[0];var ourH = window.innerHeight; var ourW = window.innerWidth; if(mode == 3){  ourW=Math.floor(ourW/2);}var css='width:'+ourW+'px; height:'+ourH+'px; -webkit-column-gap:0px;-webkit-column-width:'+ourW+'px;-webkit-column-height:'+ourH+'px;'; var mySheet = document.styleSheets[0];if (mySheet.addRule) {mySheet.addRule('html', css);}}";

    /** The get section id. */
    String getSectionId = "javascript:function getCurrentItemID(section_ids,section_titles){var head= document.getElementsByTagName('head')[0];var script= document.createElement('script');script.type= 'text/javascript';script.src= 'file:///android_asset/jquery.js';head.appendChild(script);script.onload = function() {var $ = window.jQuery;var sections_arr = [];if (window.jQuery) {$.fn.isOnScreen = function(){var win = $(window);var viewport = {top : win.scrollTop(),left : win.scrollLeft()};viewport.right = viewport.left + win.width();viewport.bottom = viewport.top + win.height();var bounds = this.offset();bounds.right = bounds.left + this.outerWidth();bounds.bottom = bounds.top + this.outerHeight();return (!(viewport.right < bounds.left || viewport.left > bounds.right || viewport.bottom < bounds.top || viewport.top > bounds.bottom));};jQuery(document).ready(function($){var $window = $(window);$(window).scroll(function(){$.each(section_ids,function(index, ele_id) {if($('#'+ele_id).length){item = $('#'+ele_id);section_title = section_titles[index];if ($('#'+ele_id).isOnScreen() == true){console.log('reader section_title is :- '+section_title+' - '+ele_id);TextSelection.getSectionTitle(section_title,ele_id);}}});});});}};}";
	/*
	 * ....Javascript for getting page count base on scroll width......
	 */

    /** The scrollwidth. */
    String scrollwidth = "javascript:function getScrollwidth(direction) { var d =document.getElementsByTagName('html')[0].scrollWidth;var ourW = window.innerWidth; var ourH = window.innerHeight; var pageCount = Math.ceil(d/ourW);TextSelection.setPageCount(pageCount,ourW,ourH,d);TextSelection.getBookmarkMarkCollection(d,ourW);if(direction =='backward'){ var ourW = window.innerWidth;var page = pageCount-1;TextSelection.setCurrentpage(page);var x = (ourW*page);window.scroll(x,0);}}";

	/*
	 * ....Javascript for navigating different page based on point where point
	 * is the percent of book(total book width *point/100)......
	 */

    /** The bookmark. */
    String bookmark = "javascript:function getBookmarkPoint(percent) { var d =document.getElementsByTagName('html')[0].scrollWidth;var ourW = window.innerWidth; var ourH = window.innerHeight; var pageCount = Math.ceil(d/ourW);TextSelection.setPageCount(pageCount,ourW,ourH,d);TextSelection.getBookmarkMarkCollection(d,ourW);var percentage=parseFloat(percent);var scrollwidth=(d*percentage);var page = Math.round(scrollwidth/ourW);TextSelection.showLog('page number is'+page);TextSelection.setCurrentpage(page);var x = (ourW*page);window.scroll(x,0);}";

	/*
	 * ....Javascript for navigating to the previous page for Horizontal
	 * scrolling
	 */


    /** The anchorpoint. */

    String anchorpoint = "javascript:function getAnchorPoint(page) { var newpage=page;if(window.pageYOffset!= undefined){var ourW = window.innerWidth; var currentoffset=page*ourW;var xoffset=window.pageXOffset;TextSelection.showLog('currentoffset:'+currentoffset+' xoffset:'+xoffset);if(currentoffset < xoffset) {newpage=Math.ceil(xoffset/ourW);}else {newpage=Math.round(xoffset/ourW);}TextSelection.setCurrentpage(newpage);var x = (ourW*newpage);window.scroll(x,0);TextSelection.showLog('Newpage:'+newpage);}}";

	/*
	 * ....Javascript for navigating to the Last page of each chapter......
	 */

    /** The gotolast. */
    String gotolast = "javascript:function gotoLast() { var d = document.getElementsByTagName('html')[0];var scrollHeight=d.scrollHeight;var ourH = window.innerHeight; window.scroll(0,scrollHeight);}";

	/*
	 * ....Javascript for navigating to the different page......
	 */

    /** The scroolto. */
    String scroolto = "javascript:function scrollTo(page,width) {var ourW = window.innerWidth;var x = (ourW*page);TextSelection.showLog('Inside scrollTo current page is'+x);window.scroll(x,0);}";

	/*
	 * ....Javascript for changing the font family of the body elements......
	 */

    /** The font1. */
    String font1 = "javascript:function setFont(font) { document.body.getElementsByTagName('*').style.fontFamily=font;}";

	/*
	 * ....Javascript for adding a rule to the first stylesheet......
	 */

    /** The add rule to css. */
    String addRuleToCss = "javascript:function setCSSRule(selector , newRule){ var mySheet = document.styleSheets[0];if (mySheet.addRule) {mySheet.addRule(selector, newRule);} else { ruleIndex = mySheet.cssRules.length;mySheet.insertRule(selector + '{' + newRule + ';}', ruleIndex);}}";

	// for search

    /** Function to highlight a search keyword. */
    String search = "javascript:function search1(defaultText, htmlbodytext) {highlightStartTag = \"\";highlightEndTag = \"\";return highlightSearchTerms(defaultText, htmlbodytext, true, highlightStartTag, highlightEndTag);}";

	/*
	 * ....Javascript for getting searched content......
	 */

    /** The highlight search terms. */
    String highlightSearchTerms = "javascript:function highlightSearchTerms(searchText, htmlbodytext, warnOnFailure, highlightStartTag, highlightEndTag) {searchArray = [searchText];var bodyText = document.body.innerHTML;for (var i = 0; i < searchArray.length; i++) {  bodyText = doHighlight(bodyText, searchArray[i], highlightStartTag, highlightEndTag);}document.body.innerHTML = bodyText;var link=\"#search0\";window.location=link ;return true;}";

	/*
	 * ....Javascript for doing highlight the searched content......
	 */

    /** The dohighlight. */
    String dohighlight = "javascript:function doHighlight(bodyText, searchTerm, highlightStartTag, highlightEndTag) {if ((!highlightStartTag) || (!highlightEndTag)) {highlightStartTag = \"<font style='color:blue; background-color:yellow;'><a name='search\";highlightEndTag = \"</font>\";}var newText = \"\";var i = -1;var counter=0;var lcSearchTerm = searchTerm.toLowerCase();var lcBodyText = bodyText.toLowerCase();while (bodyText.length > 0) { i = lcBodyText.indexOf(lcSearchTerm, i+1);  if (i < 0) {   newText += bodyText;    bodyText = \"\";  } else {     if (bodyText.lastIndexOf(\">\", i) >= bodyText.lastIndexOf(\"<\", i)) {       if (lcBodyText.lastIndexOf(\"/script>\", i) >= lcBodyText.lastIndexOf(\"<script\", i)) {        newText += bodyText.substring(0, i) + highlightStartTag +counter +\"'></a>\"+ bodyText.substr(i, searchTerm.length) + highlightEndTag;       bodyText = bodyText.substr(i + searchTerm.length);        lcBodyText = bodyText.toLowerCase();        i = -1;        counter=counter+1;      }     } }}return newText;}";

	/*
	 * ....Javascript for for navigating to searched content......
	 */

    /** The gotolink. */
    String gotolink = "javascript:function gotoLink(point) {var link=\"#search\"+point;window.location=link ;}";

	/*
	 * ....Javascript for for navigating to anchor links......
	 */

    /** The gotoanchor. */
    String gotoanchor = "javascript:function gotoAnchor(link) {TextSelection.showLog('Inside gotoAnchor');window.location.href=link ;}";

	/*
	 * ....Javascript for for navigating to highlighted links......
	 */

    /** The goto highlight link. */
    String gotoHighlightLink = "javascript:function gotoHighlightLink(point,readerMode) {TextSelection.showLog('Inside gotoHighlight link:'+point);if(readerMode == '1'){console.log('reader mode:-'+readerMode);window.location.hash=point;TextSelection.dPDialogJsCallBack();}else{ scrollFitToWindow(point);}}";

	/*
	 * ....Javascript for for getting click event occured on images......
	 */

    /** The add imageclick event. */
    String addImageclickEvent = "javascript:function addImageListener() {  var clickCount=0;var imageAdd=function(){clickCount+=clickcount;var imsSrc=this.getAttribute('src');TextSelection.showImages(imsSrc);event.preventDefault()};var image=document.getElementsByTagName('img');for(var i=0; i<image.length ; i++){image[i].addEventListener('click',imageAdd,false);}}";

	/*
	 * ....Javascript for auto scrolling until the element with the given id is reached......
	 */
    /** The scroll anim. */
	String scrollAnim = "javascript:function autoScrollTo(el) {var scrollY = 0;var distance = 40;var speed = 24;var currentY = window.pageYOffset;var targetY = document.getElementById(el).offsetTop;var bodyHeight = document.body.offsetHeight; var yPos = currentY + window.innerHeight;var animator = setTimeout('autoScrollTo(''+el+'')',24); if(yPos > bodyHeight){clearTimeout(animator); } else { if(currentY < targetY-distance){ scrollY = currentY+distance;window.scroll(0, scrollY); } else { clearTimeout(animator);}}}";

	/*
	 * ....Javascript for navigation to the link where a perticular text is
	 * highlighted......
	 */

    /** The goto horizontal highlight link. */
    String gotoHorizontalHighlightLink = "javascript:function gotoHorizontalHighlightLink(point,page) {TextSelection.showLog('Inside gotoHorizontalHighlightLink page  number is'+page );window.location.hash=point;var newpage=page;if(window.pageYOffset!= undefined){var ourW = window.innerWidth; var currentoffset=page*ourW;var xoffset=window.pageXOffset;TextSelection.showLog('currentoffset:'+currentoffset+' xoffset:'+xoffset);if(currentoffset < xoffset) {newpage=Math.ceil(xoffset/ourW);}else {newpage=Math.floor(xoffset/ourW);}TextSelection.setCurrentpage(newpage);var x = (ourW*newpage);window.scroll(x,0);TextSelection.showLog('Newpage:'+newpage);}}";
	/*
	 * ....Javascript for adding the font stylesheet, the viewport meta tag and
	 * the highlight, jQuery and TTS scripts to the page......
	 */

	String add = "javascript:function addJavascript(theme) { var head= document.getElementsByTagName('head')[0];var element= document.createElement('link');element.setAttribute('rel', 'stylesheet');element.setAttribute('type', 'text/css');element.setAttribute('href', 'file:///android_asset/fonttypes.css');head.appendChild(element);TextSelection.updateUIForthemeChange(theme); var viewPortTag=document.createElement('meta'); viewPortTag.id=\"viewport\"; viewPortTag.name = \"viewport\"; viewPortTag.content =\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\"; document.getElementsByTagName('head')[0].appendChild(viewPortTag);var head= document.getElementsByTagName('head')[0];var script4= document.createElement('script');script4.type= 'text/javascript';script4.src= 'file:///android_asset/hilite.js';head.appendChild(script4);var script= document.createElement('script');script.type= 'text/javascript';script.src= 'file:///android_asset/jquery.js';head.appendChild(script);var scriptTTs = document.createElement('script');script.type= 'text/javascript';scriptTTs.src = 'file:///android_asset/tts.js';head.appendChild(scriptTTs);}";

	/**
	 * Sets the hash and then polls every 100 ms. Whenever the hash changes, the document URL is
	 * reloaded and hashChanged is called. Every call starts another interval.
	 */
	String gotoHighlight = "javascript:function gotoHighlight(link) {window.location.hash=link;var storedHash =window.location.hash;window.setInterval(function () {if (window.location.hash != storedHash) { storedHash = window.location.hash;window.location.href = document.URL; hashChanged(storedHash); } }, 100);}";

	/**
	 * Theme codes are 2 night, 1 sepia and 0 default; any other value removes nothing.
	 */
	String removetheme = "javascript:function removeTheme(theme) {var appliedTheme=theme;if(appliedTheme==2){ document.body.classList.remove('nightMode');}else if(appliedTheme==1){ document.body.classList.remove('sepiaMode');}else if(appliedTheme==0) { document.body.classList.remove('defaultMode');}}";

	/**
	 * Adds the theme class and sets an inline text colour on every element, then tells the native
	 * UI so its controls follow the same theme code.
	 */
	String addTheme = "javascript:function addTheme(theme) {var appliedTheme=theme;if(appliedTheme==2){ document.body.className += ' nightMode'; var var_1= document.querySelectorAll('*'); for(var k=0; k<var_1.length; k++) { var_1[k].style.color='#ffffff'; } }else if(appliedTheme==1){ document.body.className += ' sepiaMode'; var var_1= document.querySelectorAll('*'); for(var k=0; k<var_1.length; k++) { var_1[k].style.color='#9c3907'; } }else if(appliedTheme==0) { document.body.className += ' defaultMode'; var var_1= document.querySelectorAll('*'); for(var k=0; k<var_1.length; k++) { var_1[k].style.color='#000000'; }}TextSelection.updateUIForthemeChange(appliedTheme);}";

	/** Listeners added to img */
	String imagePreview = "javascript:function addImageListener_imp(){var imageEle = document.getElementsByClassName('imp_img');imageid='';if(imageEle.length != 0){TextSelection.showLog('imagePreview:'+imageEle);for(var i = 1, l = imageEle.length; i < l; i++){imageid = imageEle[i].id;document.querySelector('#' + imageid).addEventListener('click', function(){var imgsrc = document.getElementById(this.id + '_path').className;if( document.getElementById(this.id + '_caption') != null){var captionsrc = document.getElementById(this.id + '_caption').textContent;var figLabel = this.getElementsByClassName('figlabel')[0].textContent;TextSelection.showImages(imgsrc, captionsrc, figLabel);}else{TextSelection.showImagesNormal(imgsrc);}});}}else{var image=document.getElementsByTagName('img');for(var i=0; i<image.length ; i++){image[i].addEventListener('click',function(){var imsSrc=this.getAttribute('src');TextSelection.showImagesNormal(imsSrc);});}}};";

	/**
	 * Only images with a natural height above 0 are collected. Every tap sends the tapped src
	 * together with that list.
	 */
	String onImageTap = "javascript:function tocheck() {var imageEle = document.getElementsByTagName('img');image_src=[];for(var i = 0;i < imageEle.length; i++){var image_height = parseInt(imageEle[i].naturalHeight);if(image_height > 0){image_src.push(imageEle[i].getAttribute('src'));}}for(var i = 0;i < imageEle.length; i++){imageEle[i].addEventListener('click',function(){var src_main = this.getAttribute('src');TextSelection.showImageOnTap(src_main, image_src);});}}";


	/**
	 * mathJaxReload runs only after MathJax.js has loaded.
	 */
	String addMathJax = "javascript:function addMathJax(){var head= document.getElementsByTagName('head')[0];var scriptMath= document.createElement('script');scriptMath.type= 'text/javascript';scriptMath.src= 'file:///android_asset/MathJax.js';head.appendChild(scriptMath);scriptMath.addEventListener('load', function(){console.log('mathjax load1');mathJaxReload();}, false);}";


	/**
	 * Queues retainHNJSCallback behind MathJax typesetting, so highlights and notes are reapplied
	 * once MathJax has changed the page.
	 */
	String mathJaxReload = "javascript:function mathJaxReload(){var mathScript = document.getElementsByTagName('script'); for(var i = 0; i < mathScript.length; i++){var sourceString = mathScript[i].src.toLowerCase();var mathaxString = 'mathjax.js';if(sourceString.indexOf(mathaxString) >= 0) {mathScript[i].innerHTML += MathJax.Hub.Queue(function(){console.log('mathjax load2');TextSelection.retainHNJSCallback();});}}}";

	/**
	 * Defines navigator.epubReadingSystem and writes results only into elements with the rso-* ids
	 * or feature names that exist. hasFeature returns false for any version other than '1.0', for
	 * 'mouse-events' and for unknown features.
	 */
	String checkReadingsystem = "javascript:function checkReadingsystem(){navigator.epubReadingSystem = {name: 'iPublish Central Reader',version: '5.5.6',layoutStyle: 'paginated',hasFeature: function (feature, version) {if (version && version !== '1.0') {return false;}if (feature === 'dom-manipulation') {return true;}if (feature === 'layout-changes') {return true;}if (feature === 'touch-events') {return true;}if (feature === 'mouse-events') {return false;}if (feature === 'keyboard-events') {return true;}if (feature === 'spine-scripting') {return true;}return false;}};var rso = navigator.epubReadingSystem;if (!rso) {return;}console.log('reading system 1');var d1=document.getElementById('rso-010-result');if(d1!=null){ document.getElementById('rso-010-result').innerHTML = 'PASS';}var name = navigator.epubReadingSystem.name;if (name && document.getElementById('rso-020-result')!=null) {console.log('reading system name');document.getElementById('rso-020-result').innerHTML = 'The name field is ' + name + '.';}var version = navigator.epubReadingSystem.version;if (version && document.getElementById('rso-030-result')!=null) {console.log('reading system version');document.getElementById('rso-030-result').innerHTML = 'The version field is ' + version + '.';}var layoutStyle = navigator.epubReadingSystem.layoutStyle;if (layoutStyle && document.getElementById('rso-040-result')!=null ) {console.log('reading system layoutStyle');document.getElementById('rso-040-result').innerHTML = 'The layoutStyle field is ' + layoutStyle + '.';}var features10 = [ 'dom-manipulation', 'layout-changes', 'touch-events','mouse-events', 'keyboard-events', 'spine-scripting'];for (var i = 0; i < features10.length; i++) {var feature = features10[i];var ret = navigator.epubReadingSystem.hasFeature(feature);if(ret && document.getElementById(feature)!=null){console.log('reading system :ret is not null');document.getElementById(feature).innerHTML = ret;}else{console.log('reading system :ret is  null');}}}";

	/**
	 * Dispatch is by the observer element's id (play-button, pause-button and so on), not by the
	 * trigger's action attribute. Resume plays only once pause has set setflag.
	 */
	String checkTrigerPlay = "javascript:function checkTrigerPlay_1(){var tags = document.getElementsByTagNameNS('http://www.idpf.org/2007/ops', 'trigger');for(var i = 0;i<tags.length;i++){var actions      = tags[i].getAttribute('action');var elementid    = tags[i].getAttribute('ev:observer');document.getElementById(elementid).addEventListener('click', function(){var id = this.getAttribute('id');var audioCntrl = this.getAttribute('aria-controls');if(id=='play-button') {document.getElementById(audioCntrl).play();} else if(id=='resume-button'){if(setflag){document.getElementById(audioCntrl).play();}} else if(id=='pause-button'){document.getElementById(audioCntrl).pause();setflag = true;} else if(id=='mute-button'){document.getElementById(audioCntrl).muted = true;} else if(id=='unmute-button'){document.getElementById(audioCntrl).muted = false;} else if(id=='hide-button'){document.getElementById(audioCntrl).style.display = 'none';document.getElementById(audioCntrl).style.visibility = 'hidden';} else if(id=='show-button'){document.getElementById(audioCntrl).style.display = 'block';document.getElementById(audioCntrl).style.visibility = 'visible';}});}}";

	/**
	 * Pauses every media element named by aria-controls on each trigger's observer element.
	 */
	String checkTrigerStop = "javascript:function checkTrigerStop(){TextSelection.showLog('checkTrigerStop-------------');var tags = document.getElementsByTagNameNS('http://www.idpf.org/2007/ops', 'trigger');for(var i = 0;i<tags.length;i++){var actions      = tags[i].getAttribute('action');var elementid    = tags[i].getAttribute('ev:observer');var id =document.getElementById(elementid).getAttribute('id');var audioCntrl=document.getElementById(elementid).getAttribute('aria-controls');document.getElementById(audioCntrl).pause();}}";

	String fontObfuscation = "javascript:function fontObfuscation(){var head= document.getElementsByTagName('head')[0];var element= document.createElement('style');element.setAttribute('type', 'text/css');var eachFont = '';var eachtemp = '';var wholePath = TextSelection.LoadPreferences('font');if(wholePath.length != 0) {var fontFiles = wholePath.split('|');var fontPathArry = fontFiles[fontFiles.length - 1];var tempPathArray = fontFiles[0];var addFulpathfontPath = fontPathArry.split(',');for(var m=0; m< addFulpathfontPath.length; m++){eachFont = eachFont+'file:///'+addFulpathfontPath[m]+',';}var fontPath = eachFont;var addFulpathtempPath = tempPathArray.split(',');for(var n=0; n< addFulpathtempPath.length; n++){eachtemp = eachtemp+'file:///'+addFulpathtempPath[n]+',';}var tempPath = eachtemp;var sheets = document.styleSheets;var pattern = /url\\(.*?\\)/g;for(var i=0;i<sheets.length;i++){var CssToString = '';var rules = sheets[i].cssRules || sheets[i].rules;for(var j=0;j<rules.length;j++){var url = rules[j].cssText.match(pattern);if(url){var strippedUrl = url.toString();var path = strippedUrl.split('url(').join('').split(')').join('');var sPath = fontPath.split(',');for(var x=0;x<sPath.length;x++){var tempFont = tempPath.split(',');for(var z=0;z<tempFont.length;z++){var ext = tempFont[z].split('/');var ext2 = sPath[x].split('/');if(ext[ext.length - 1] == ext2[ext2.length - 1]){var WholeText = sheets[i];EachRule = WholeText.rules[j].cssText;CssToString = CssToString+EachRule;var alls = CssToString.replace(path,tempFont[z]);TextSelection.showLog('Inside gotoAnchor with value afffffffffff '+alls);var Styles = alls;CssToString = alls;}}}}}}element.innerHTML = Styles;head.appendChild(element);}}";

	/**
	 * Elements with class imp_img take their path from the className of the element with id +
	 * "_path". When an id + "_caption" element exists, caption and figlabel are sent as well.
	 * Without any imp_img elements, every img gets the plain handler. Of the scripts that define
	 * addImageListener, injectJavascript loads this one.
	 */
	String addImageclickEventNormal = "javascript:function addImageListener(){var imageEle = document.getElementsByClassName('imp_img');imageid='';if(imageEle.length != 0){for(var i = 0, l = imageEle.length; i < l; i++){imageid = imageEle[i].id;document.querySelector('#' + imageid).addEventListener('click', function(){var imgsrc = document.getElementById(this.id + '_path').className;if( document.getElementById(this.id + '_caption') != null){var captionsrc = document.getElementById(this.id + '_caption').textContent;var figLabel = this.getElementsByClassName('figlabel')[0].textContent;TextSelection.showImages(imgsrc, captionsrc, figLabel);}else{TextSelection.showImagesNormal(imgsrc);}});}}else{var image=document.getElementsByTagName('img');for(var i=0; i<image.length ; i++){image[i].addEventListener('click',function(){var imsSrc=this.getAttribute('src');TextSelection.showImagesNormal(imsSrc);});}}};";

	String addTouchEventsToAll = "javascript:function addImageListener() { var touchMoveCalled = 0;var doubleTapImgPath;var imageExists = 0; window.addEventListener('click', addTouchevent, false);var addTouchevent=function touchStartMethod(event) { touchMoveCalled = 0;imageExists = 0; var ele = event.target || event.srcElement;if (ele.nodeName == 'img') {doubleTapImgPath = ele.src;TextSelection.showImages(doubleTapImgPath);imageExists = 1;} }}";

	/** The progress dialog. */
	public TransparentDialog dProgress = null;

	/**
	 * Walks up from the element until a div, p or body parent, then scrolls horizontally by the
	 * element's left offset minus the body margin. For example, offset 1030 and margin "20px"
	 * split into "20" give 1030-20 = 1010. dPDialogJsCallBack is always called at the end.
	 */
	String scrollFitToWindow = "javascript:function scrollFitToWindow(spanTagId) { var d=document.getElementById(spanTagId);var currRect;var nodes = []; nodes.push(d);while(d.parentNode) { nodes.unshift(d.parentNode);if(d.parentNode.nodeName=='div'||d.parentNode.nodeName=='p'||d.parentNode.nodeName=='body'){currRect=d.parentNode; break;}d = d.parentNode;}if(currRect!=null){var offsetValue=d.getBoundingClientRect().left; var element = document.getElementsByTagName('body')[0];style = window.getComputedStyle(element);var marginLeft=style.getPropertyValue('margin-left').split('px');var xMargin=offsetValue-(marginLeft[0]);window.scrollBy(xMargin,0); }else{var offsetValue=d.getBoundingClientRect().left; var element = document.getElementsByTagName('body')[0];style = window.getComputedStyle(element);var marginLeft=style.getPropertyValue('margin-left').split('px');var xMargin=offsetValue-(marginLeft[0]);window.scrollBy(xMargin,0);}TextSelection.dPDialogJsCallBack();}";

	/**
	 * Appends "IPCPGMAPPER_n" to every element under body, numbered from 1 in document order. The
	 * numbers hold only while the element list stays the same; inserting an element earlier in the
	 * body shifts every later number. visibleParagraph and navigateLocation rely on these names.
	 */
	String applyClass ="javascript:function applyClassName() {TextSelection.showLog('applyClassNameOnParagraph');var classNameElements, classNameElementsLength;classNameElements=document.querySelectorAll('body *'); classNameElementsLength = classNameElements.length;for (var i = 0; i <classNameElementsLength; i++) {classNameElements[i].className+=' IPCPGMAPPER_'+(i+1);}}";

	/**
	 * Finds the first element below the current scroll position: by top edge when readerMode is 1,
	 * otherwise by left edge. It reports that element's IPCPGMAPPER_ class. When the element
	 * carries a class starting with "dt" or "highlight", the parent's mapper class is used
	 * instead. The name goes to getClassNameOrientation only when checkOrientation is the string
	 * 'true', otherwise to getPTagClassName, and null is sent when no element qualifies.
	 */
	String visibleParagraph = "javascript:function getVisibleParaTag(readerMode,checkOrientation){ var scrollY = window.scrollY; var scrollX= window.scrollX; var paragraphElements,paragraphElementsLength; var paragraphElement,pClassName; paragraphElements = document.querySelectorAll('body *'); paragraphElementsLength=paragraphElements.length; for (var i = 0; i <paragraphElementsLength; i++) { var paragraphPosY = paragraphElements[i].getBoundingClientRect().top +scrollY;var paragraphPosX = paragraphElements[i].getBoundingClientRect().left + scrollX;if(readerMode == 1){if(paragraphPosY > scrollY){paragraphElement=paragraphElements[i];break;}}else{if(paragraphPosX > scrollX){paragraphElement = paragraphElements[i];break;}}}if(paragraphElement!=null && paragraphElement.length != 0){var className = 'IPCPGMAPPER_';var dtName = 'dt';var highlgihtDt = 'highlight';var mapperClassName = paragraphElement.className.split(' ');for(var i=0;i<mapperClassName.length; i++){if(mapperClassName[i].substring(0,className.length) === className){pClassName = mapperClassName[i];}else if(mapperClassName[i].substring(0,dtName.length) === dtName||mapperClassName[i].substring(0,highlgihtDt.length) === highlgihtDt){pClassName = mapperClassName[i];}}if(pClassName.indexOf('dt')>-1||pClassName.indexOf('highlight')>-1){var parentElm=paragraphElement.parentElement;var mcnArr = parentElm.className.split(' ');for(var i=0;i<mcnArr.length; i++){if(mcnArr[i].substring(0,className.length) === className){pClassName = mcnArr[i];}}}if(checkOrientation=='true'){TextSelection.getClassNameOrientation(pClassName);}else{TextSelection.getPTagClassName(pClassName);}}else{if(checkOrientation=='true'){TextSelection.getClassNameOrientation(null);}else{ TextSelection.getPTagClassName(null);}}}";

	/**
	 * Matches only the last class token, which is where applyClassName appends the mapper name.
	 * rMode 1 scrolls vertically to the element's top; every other mode scrolls horizontally to
	 * its left edge minus the body's left margin.
	 */
	String navigateLocation = "javascript:function scrollToParagraph(pageMapper,rMode){var pTags = document.querySelectorAll('body *'); for(var i=0;i<pTags.length;i++){   var p = pTags[i].className.split(' ');   if(p[p.length - 1] == pageMapper){if(rMode == 1){ var y = (pTags[i].getBoundingClientRect().top + window.scrollY);window.scroll(0,y);break;}else if(rMode == 2){var x = (pTags[i].getBoundingClientRect().left); var element = document.getElementsByTagName('body')[0]; style = window.getComputedStyle(element); var marginLeft=style.getPropertyValue('margin-left').split('px'); var xMargin=x-marginLeft[0];window.scroll(xMargin,0);break;}else{var x = (pTags[i].getBoundingClientRect().left); var element = document.getElementsByTagName('body')[0]; style = window.getComputedStyle(element); var marginLeft=style.getPropertyValue('margin-left').split('px'); var xMargin=x-marginLeft[0];window.scroll(xMargin,0);break;  } } } }";


	/** The current height of the page */
	private int height;

	/** The current width of the page */
	private int width;

	/** The m context. */
	Context mContext;

	/** The custom client. */
	private CustomWebViewClient customClient;

	/** The EPUB manager reference. */
	private EPUBManager mEpubManager;

	/**
	 * Preferences holding the font obfuscation urls of the books
	 */
	private SharedPreferences mFontPrefs;

	String notePath, noteNumber, noteID;

	/**
	 * Instantiates a new java script interface.
	 *
	 * @param browser
	 *            The browser in which our content is loaded as UI
	 */
	public JavaScriptInterface(WebView browser) {
		// This constructor leaves reader, mContext and mSharedPreferences null. Methods that use
		// them need the two-argument constructor.
		super();
	}

	/**
	 * Instantiates a new java script interface.
	 *
	 * @param customWebView
	 *            The browser in which our content is loaded as UI
	 * @param context
	 *            Web View Application Context.
	 */
	public JavaScriptInterface(CustomWebView customWebView, Context context) {
		super();
		this.reader = customWebView;
		this.mContext = context;
		// The preferences are fetched once here, and the three-argument showImages reads the DRM
		// flag from them.
		mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
	}

	/**
	 * Converts the selection tag id ("dt" followed by a number) into an epub
	 * selection id for notes/highlights.
	 *
	 * @param idString
	 *            the id string
	 * @return the epub selection id, or null if it is not a number
	 */
	private Integer getEpubSelectionId(String idString) {

		// Every "dt" in the string is removed, not only a leading one: "dt42" gives 42. "dt" alone
		// leaves "", which fails to parse and yields null.
		String numericId = idString.replace("dt", "");
		try {
			return Integer.parseInt(numericId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :NumberFormatException "
					+ e.getMessage());
		}
		// Callers pass this null on unchanged to getEpubSelectionItem.
		return null;
	}

	/**
	 * Checks whether the given file lies inside the given folder, after
	 * resolving both to their canonical form.
	 *
	 * @param file
	 *            the file to check
	 * @param baseFolder
	 *            the folder the file has to be in
	 * @return true if the file is the folder itself or lies below it
	 */
	private static boolean isInsideFolder(File file, String baseFolder) {
		if (file == null || baseFolder == null) {
			return false;
		}
		try {
			// Both sides are canonicalised before comparing, so ".", ".." and symbolic links are
			// resolved first. For example, "base/img/../../etc" resolves outside base and fails
			// the test.
			String base = new File(baseFolder).getCanonicalPath();
			String path = file.getCanonicalPath();
			// The separator is appended so a sibling folder that shares the prefix does not pass.
			// With base "/books/a", "/books/a/x.png" is accepted but "/books/ab/x.png" is
			// rejected. A base that already ends in the separator is used as it is.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the folder, so callers skip it.
			return false;
		}
	}

	/**
	 * Method to load the specified javascript string into the specified
	 * webview.
	 *
	 * @param script
	 *            the javascript string to load into the specified Webview.
	 * @param webView
	 *            the areference to the Webview into which the specified
	 *            javascript string need to be loaded.
	 */
	public static final void loadJavascript(final String script,
			final WebView webView) {

		// WebView methods must run on the UI thread, while bridge callbacks arrive on another
		// thread, hence the post. evaluateJavascript exists from API 19; older devices use
		// loadUrl, which needs the "javascript:" prefix. Scripts must therefore be passed to this
		// method without that prefix.
		if (SDKBuildUtil.hasKitkat()) {
			try {
				webView.post(new Runnable() {
					@TargetApi(19)
					@Override
					public void run() {
						// The script's return value is only logged; callers cannot receive it
						// through this method.
						webView.evaluateJavascript(script,
								new ValueCallback<String>() {
									@TargetApi(11)
									@Override
									public void onReceiveValue(String s) {
										System.out
												.println("javascript loaded is"
														+ script);
									}
								});
					}
				});

			} catch (Exception e) {
				// Only failures while posting are caught. Errors raised inside the script itself
				// do not reach this handler.
				e.printStackTrace();
			}
		} else {
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:" + script);					
				}
			});
		}
	}

	/**
	 * Callbacks that cast mContext require it to be an EPUBReader; any other Context throws
	 * ClassCastException.
	 */
	@JavascriptInterface
	public void ContentNotAvailable() {
		((EPUBReader) mContext).ttsHandler.stopOnNoContent();
	}
	@JavascriptInterface
	public void JSCallbackHNnavigation(final String target) {
		if (target == null || target.isEmpty()){
			return;
		}
		else{
			((EPUBReader) mContext).mWebViewFragment.mWebview.webViewClient.navigateHN(target);
		}
	}

	@JavascriptInterface
	public String LoadPreferences(final String name){
		mFontPrefs = mContext.getSharedPreferences(
				"fontObfuscation", Context.MODE_PRIVATE);
		mEpubManager = EPUBManager.getInstance();
		// Read the obfuscated and unobfuscated font urls stored for the current book
		mObfURL = mFontPrefs.getString(
				mEpubManager.getShelfItem().getId() + "Durl", null);
		mUnObfURL = mFontPrefs.getString(
				mEpubManager.getShelfItem().getId() + "Url", null);
	return mObfURL+"|"+mUnObfURL;

	}

	/**
	 * Adds the highlight to android's database.
	 *
	 * @param range
	 *            The value returned from Selection API
	 * @param text
	 *            The highlighted text
	 */
	@JavascriptInterface
	public void addHighLightToDatabase(final String range, final String text) {
		Log.i(TAG, "Range is  " + range + " text is " + text);
		reader.updateHighlightFromJavascript(range, text);
	}

	/**
	 * Adds the notes to dbs.
	 *
	 * @param range
	 *            the range
	 * @param note
	 *            the note
	 * @param text
	 *            the text
	 */
	@JavascriptInterface
	public void addNoteToDatabase(final String range, final String note,
			final String text) {
		reader.updateNoteFromJavaScript(range, note, text);
	}

	/**
	 * Callback.
	 *
	 * @param width
	 *            the width
	 */
	@JavascriptInterface
	public void callback(final String width) {
		Log.i(TAG, "Page Width === " + width + "view width-=" + reader.getWidth());
	}

	@JavascriptInterface
	public void dPDialogJsCallBack(){
		//Dismisses the page loading dialog
		if (dProgress != null){
			dProgress.dismiss();
		}

	}

	/**
	 * Gets the bodycontent.
	 *
	 * @return the bodycontent
	 */
	public String getBodycontent() {
		return bodycontent;
	}

	/**
	 * Value passed from JS is the scroll width of the chapter and the view width, which are
	 * passed on to the reader for calculating marks in webview
	 * @param pageWidth the total scroll width of chapter
	 * @param viewWidth the visible width of the webview
	 * 	*/
	@JavascriptInterface
	public void getBookmarkMarkCollection(final String pageWidth,
			final String viewWidth) {
		if (mContext != null){
			// Both widths arrive as strings from getScrollwidth and getBookmarkPoint; a
			// non-numeric value makes parseFloat throw.
			final EPUBManager manager = EPUBManager.getInstance();
			((EPUBReader) mContext)
					.onLoadPageFinished(manager.getOpfId(), manager
							.getShelfItem().getId(),
							Float.parseFloat(pageWidth),
							Float.parseFloat(viewWidth));
		}
	}

	/**
	 * Gets the height.
	 *
	 * @return the height
	 */
	@JavascriptInterface
	public int getHeight() {
		return height;
	}

	/**
	 * Gets the interface name.
	 *
	 * @return the interface name
	 */
	public String getInterfaceName() {
		return interfaceName;
	}

	/**
	 * Inject Javascript.
	 */

	public void injectJavascript() {

		// Each string only declares a global function, and none is called here, so the order
		// matters only once callers invoke them. These calls go straight to loadUrl, so this
		// method must run on the UI thread. The functions live in the current page and are gone
		// after the next page load, so this has to be repeated for each chapter.
		reader.loadUrl( add);

		reader.loadUrl(chapterScroll);
		reader.loadUrl(listen);

		reader.loadUrl( scrollwidth);

		reader.loadUrl( checkTrigerStop);
		reader.loadUrl( checkReadingsystem);
		reader.loadUrl( showpopUp);
		reader.loadUrl( checkTrigerPlay);
		reader.loadUrl( fontObfuscation);
		reader.loadUrl( addMathJax);
		reader.loadUrl( applyClass);
		reader.loadUrl( visibleParagraph);
		reader.loadUrl( navigateLocation);
		reader.loadUrl( mathJaxReload);

		reader.loadUrl( search);
		reader.loadUrl( highlightSearchTerms);
		// search1 calls highlightSearchTerms, which calls doHighlight. Names are resolved at call
		// time, so all three must be loaded before search1 runs.
		reader.loadUrl( dohighlight);

		reader.loadUrl( gotolink);
		reader.loadUrl( gotolast);
		reader.loadUrl( gotoanchor);
		reader.loadUrl( scroolto);
		reader.loadUrl( pagination);
		reader.loadUrl( bookmark);
		reader.loadUrl( anchorpoint);
		reader.loadUrl( scrollFitToWindow);
		reader.loadUrl( gotoHighlightLink);
		reader.loadUrl( addTheme);
		reader.loadUrl( removetheme);
		reader.loadUrl( addRuleToCss);
		reader.loadUrl( addImageclickEventNormal);
		reader.loadUrl( getAllImage);
		reader.loadUrl( changeImage);
		reader.loadUrl( getAllvideos);
		reader.loadUrl( changeVideo);
		reader.loadUrl( getAllImageInOldApi);
		reader.loadUrl( getAllvideosInOldApi);
		reader.loadUrl( getSectionId);
	}

	/**
	 * log() is for the debugging purpose in Javascript.
	 *
	 * @param message
	 *            the message
	 */
	@JavascriptInterface
	public void log(final String message) {
		Log.w("javascript", message);
	}

	/**
	 * @param imagePaths
	 *            Passes the encrypted image paths for each images present in
	 *            the current body content
	 * */
	@JavascriptInterface
	public void passDRMImagePaths(String imagePaths) {
		this.imagePaths = imagePaths;
	}

	/**
	 * Merges the listed selections into the selection with the given id and
	 * removes them. Notes of the listed selections of type note are added to
	 * the selection's notes; a highlight that receives notes becomes a note.
	 *
	 * @param selectionIds
	 *            db selection ids that are to be merged
	 * @param selectionId
	 *            db selection id with which the
	 *            highlight/note/highlight_and_note is to be merged
	 */
	@JavascriptInterface
	public void removeMergeHighlights(final String selectionIds,
			final String selectionId) {
		// An empty list means there is nothing to merge or remove.
		if (selectionIds != null && selectionIds.equals("")) {
			return;
		}
		String[] ids = selectionIds.split(",");

		// update the seletionItem and its highlight/note with the ids listed
		if (selectionId != null) {
			final EPUBManager manager = EPUBManager.getInstance();

			final EpubSelectionItem selection = manager
					.getEpubSelectionItem(getEpubSelectionId(selectionId));

			// Type 2 is a note and type 1 a highlight; a highlight that receives notes becomes
			// type 2. Other types are only saved back unchanged.
			if (selection.getSelectionType().intValue() == 2) {
				// Each merged note is put before the existing notes, separated by a space. With
				// existing "B" and ids yielding "X" then "Y", the result is "X B" and then "Y X
				// B".
				for (String id : ids) {

					EpubSelectionItem epubSelectionItem = manager
							.getEpubSelectionItem(getEpubSelectionId(id));

					/*
					 * this check is to prevent from super-setting
					 * the selection notes of other selection
					 */
					if (epubSelectionItem != null
							&& epubSelectionItem.getSelectionNotes() != null
							&& epubSelectionItem.getSelectionType()
									.intValue() == 2) {

						// set the seletion notes of the top selection item
						selection.setSelectionNotes(epubSelectionItem
								.getSelectionNotes()
								+ " "
								+ selection.getSelectionNotes());
					}
				}
			} else if (selection.getSelectionType().intValue() == 1) {

				// Page tag, range and colour are embedded in single-quoted JavaScript literals, so
				// a quote inside them breaks the script. The mark is removed first and reapplied
				// below, either as a note or as a highlight.
				loadJavascript("Hilite.removeHighlight(\'"
						+ selection.getPageTag() + "\');", reader);
				boolean isMergedWithHighlight = false;
				for (String id : ids) {

					EpubSelectionItem epubSelectionItem = manager
							.getEpubSelectionItem(getEpubSelectionId(id));

					if (epubSelectionItem != null
							&& epubSelectionItem.getSelectionNotes() != null
							&& epubSelectionItem.getSelectionType()
									.intValue() == 2) {

						// merge notes
						selection
								.setSelectionNotes(epubSelectionItem
										.getSelectionNotes()
										+ (selection.getSelectionNotes() != null ? " " + selection
												.getSelectionNotes() : ""));
						selection.setSelectionType(2);
						Logger.debug(getClass(), "Log for remove hightlight " + epubSelectionItem.getPageTag());
						isMergedWithHighlight = true;
					}
				}

				// The note window is opened through runOnUiThread because this bridge method runs
				// off the UI thread.
				if (isMergedWithHighlight) {
					Logger.debug(getClass(), "Log  for remove hightlight"
							+ selection.getPageTag());
					loadJavascript(
							"Hilite.applyNoteFromXpath(\'"
									+ selection.getSelectionRange()
									+ "\',\'"
									+ selection.getPageTag()
									+ "\',\'"
									+ selection.getSelectionColor() + "\');",
							reader);
					((EPUBReader) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							((EPUBReader) mContext).mHighlightAndNotesHelper
									.closeSettingWindowandOpenNoteWindow(selection
											.getPageTag());
						}
					});
				} else {
					loadJavascript(
							"Hilite.applyHighlightFromXpath(\'"
									+ selection.getSelectionRange()
									+ "\',\'"
									+ selection.getPageTag()
									+ "\',\'"
									+ selection.getSelectionColor() + "\');",
							reader);
				}
			}

			// The merged selection is saved before the listed ids are removed.
			manager.updateEpubSelection(selection);
		}
		// remove the given seletion items
		for (String id : ids) {
			// The listed selections are removed even when selectionId is null.
			reader.removeHighlight(id);
		}
		Logger.debug(getClass(), "Remove class slection::" +selectionIds);
	}

	/**
	 * Retain and reapply highlight and notes after MathJax is loaded.
	 */
	@JavascriptInterface
	public void retainHNJSCallback() {
		((EPUBReader) mContext).mWebViewFragment.mWebview.webViewClient.loadAndApplyHighlightAndNoteTask(null);
	}

	/**
	 * Search count of the searched string.
	 *
	 * @param value
	 *            th evalue
	 */
	@JavascriptInterface
	public void searchCount(final String value) {
		Toast toast;
		// A non-numeric value throws NumberFormatException here; count keeps its old value and no
		// toast is shown.
		count = Integer.parseInt(value);
		if (count == 0) {
			toast = Toast.makeText(reader.getContext(), "No results found.",
					Toast.LENGTH_SHORT);
		} else {
			toast = Toast.makeText(reader.getContext(), value
					+ " results found.", Toast.LENGTH_SHORT);
		}
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
		// doHighlight numbers its anchors search0, search1 and so on, and gotoLink(point) jumps to
		// "#search"+point. Resetting to 0 makes navigation start at the first match, so valid
		// points run from 0 to count-1.
		currentpoint = 0;
	}

	/**
	 * Stores the body content passed from the Web View in java memory so
	 * that it can be read using getBodycontent() method.
	 *
	 * @param bodycontent
	 *            the bodycontent
	 */
	@JavascriptInterface
	public void setBodyContent(final String bodycontent) {
		this.bodycontent = bodycontent;
		if (bodycontent != null){
			Log.i(TAG, "Body Content was set::");
		}else {
			Log.i(TAG, "Body Content was NULL::");
		}
	}

	/**
	 * Setter method for setting the page number.
	 *
	 * @param pageNumber
	 *            the new currentpage
	 */
	@JavascriptInterface
	public void setCurrentpage(final String pageNumber) {
		if (pageNumber != null){
			Log.i(TAG, "Number of Page::" + pageNumber);
			// A non-numeric page number throws NumberFormatException; null is skipped.
			int pageNumberToInt = Integer.parseInt(pageNumber);
			EPUBManager.getInstance().setCurrentpage(pageNumberToInt);
		}
	}

	/**
	 * Sets the custom client.
	 *
	 * @param customClient
	 *            the new custom client
	 */
	public void setCustomWebViewClient(CustomWebViewClient customClient) {
		this.customClient = customClient;
	}

	/**
	 * Sets the height of the page.
	 *
	 * @param value
	 *            the height
	 */
	@JavascriptInterface
	public void setHeight(final String value) {
		this.height = Integer.parseInt(value);
	}

	/**
	 * Sets the load rangy.
	 *
	 * @param value
	 *            the new load rangy
	 */
	@JavascriptInterface
	public void setLoadRangy(final String value) {
		if (value.equals("true")) {
			rangy = true;
		}
	}

	/**
	 * Sets the page count.
	 *
	 * @param pageCount
	 *            the page count
	 * @param webviewWidth
	 *            the webview width
	 * @param webviewHeight
	 *            the webview height
	 * @param webviewContentWidth
	 *            the content width
	 */
	@JavascriptInterface
	public void setPageCount(final String pageCount,
			final String webviewWidth, final String webviewHeight, final String webviewContentWidth) {

		final EPUBManager manager = EPUBManager.getInstance();
		// received from the js after body.onload()
		if (pageCount != null){
			// getScrollwidth sends ceil(scrollWidth / innerWidth) for the page count, e.g.
			// ceil(3000/720) = 5.
			manager.setChapterPageCount(Integer.parseInt(pageCount));
		}
		/*
		 * The webview details are set and the book page count is started only
		 * while the book is being initialized
		 */
		if (manager.isBookintialized()) {

			if(webviewWidth != null){
			manager.setWebviewWidth(Float.valueOf(webviewWidth));
			}
			if(webviewHeight != null){
				manager.setWebviewHeight(Float.valueOf(webviewHeight));
			}
			if(webviewContentWidth != null){
				manager.setWebviewContentWidth(Float.valueOf(webviewContentWidth));
			}

			((EPUBReader) mContext).startBookPageCount();
			// This is a one-shot step: clearing the flag makes later calls update only the chapter
			// page count.
			manager.setBookintialized(false);
				}

	}

	/**
	 * Checks the html passed from the Web View.
	 *
	 * @param html
	 *            the html
	 */
	@JavascriptInterface
	public void showHTML(final String html) {
		if (html.contains("some keyword")) {

		}
	}

	/**
	 * Opens the clicked image of the current chapter.
	 *
	 * @param imagePath
	 *            the image path
	 */
	@JavascriptInterface
	public void showImages(final String imagePath) {
		final EPUBManager manager = EPUBManager.getInstance();

		if (imagePath != null) {
			String chapterUrl = manager
					.getCompleteChapterUrlWithoutInitials(((EPUBReader) mContext).mSpineItem);

			String chapterUrlPath = chapterUrl.substring(0,
					chapterUrl.lastIndexOf("/"));
			File sourceObj = new File(chapterUrlPath + File.separatorChar
					+ imagePath);
			String fullPath = null;
			try {
				// If the canonical path cannot be computed, fullPath stays null. isInsideFolder
				// then fails on the same call and returns false, so the intent is never started
				// with a null path.
				fullPath = sourceObj.getCanonicalPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (sourceObj.exists()
					&& isInsideFolder(sourceObj, manager.getRootPathWithoutInitial())) {
				Intent intent = new Intent();
				intent.setClass(mContext, EpubReaderImage.class);
				intent.putExtra("ImagePath", fullPath);
				intent.putExtra("background", manager.getTheme(mContext));
				((EPUBReader) mContext).startActivityWithAnimation(intent);
			}
		}
	}

	/**
	 * @param imagePath
	 *            the path of the image clicked
	 * @param caption
	 *            the caption of the image
	 * @param label
	 *            the label of the image
	 * */
	@JavascriptInterface
	public void showImages(final String imagePath, final String caption,
			final String label) {
		final EPUBManager manager = EPUBManager.getInstance();
		// The DRM path is used only when the stored flag equals "true", ignoring case.
		String extractDrmPreferences = mSharedPreferences
				.getDRM_migration(manager.getShelfItem().getId());
		if (extractDrmPreferences != null
				&& extractDrmPreferences.equalsIgnoreCase("true")) {

			// The image path must contain a '/'. Without one, substring(-1) throws
			// StringIndexOutOfBoundsException, and a null path throws NullPointerException;
			// neither is caught. The kept part starts with the slash, so "images/fig1.png" becomes
			// "/fig1.png", and joined to TEMPFOLDER_PATH (which ends in '/') it holds a double
			// slash.
			String imagePathNew = imagePath
					.substring(imagePath.lastIndexOf("/"));

			if (imagePath != null) {
				try {

					String imagePathDrm = TEMPFOLDER_PATH + imagePathNew;

					final Intent intent = new Intent();
					intent.setClass((EPUBReader) mContext,
							EpubReaderImageEnhanced.class);
					intent.putExtra("ImagePath", imagePathDrm);
					intent.putExtra("ImageCaption", caption);
					intent.putExtra("ImageLabel", label);

					((EPUBReader) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((EPUBReader) mContext)
									.startActivityWithAnimation(intent);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {

			if (imagePath != null) {
				// "images/" must occur in the path, or indexOf gives -1 and substring throws. For
				// example, "../images/fig.png" becomes "images/fig.png".
				String relativeImagePath = imagePath.substring(imagePath.indexOf("images/"));
				String PathtoCheckImage = manager
						.getFileSystemURLWithoutInitial(manager.getTocItem());
				// The book folder is everything before "xhtml/". "/b/OEBPS/xhtml/ch1.xhtml" gives
				// "/b/OEBPS/", so the image file becomes "/b/OEBPS/images/fig.png". A URL without
				// "xhtml/" makes substring throw.
				String filePath = PathtoCheckImage.substring(0,
						PathtoCheckImage.indexOf("xhtml/"));
				File sourceObj = new File(filePath + relativeImagePath);
				// An image that resolves outside the book folder is ignored without any message.
				if (!isInsideFolder(sourceObj, filePath)) {
					return;
				}

				String fullPath = null;
				try {
					// The same rule holds here: a canonicalisation failure already made
					// isInsideFolder return false above, so fullPath is set by the time the intent
					// is built.
					fullPath = sourceObj.getCanonicalPath();

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG,
							"EXCEPTION------ : "
									+ e.getMessage());

				}

				final Intent intent = new Intent();
				intent.setClass((EPUBReader) mContext,
						EpubReaderImageEnhanced.class);
				intent.putExtra("ImagePath", fullPath);
				intent.putExtra("ImageCaption", caption);
				intent.putExtra("ImageLabel", label);
				((EPUBReader) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((EPUBReader) mContext).startActivityWithAnimation(intent);
					}
				});

			}
		}

	}

	/**
	 * Opens the clicked image without caption and label.
	 *
	 * @param source
	 *            the image path which is clicked
	 */
	@JavascriptInterface
	public void showImagesNormal(String source) {
		try {
			if (source.contains(".."))
			{
				// Only the text after the first ".." is kept. "../images/a.png" splits into "" and
				// "/images/a.png", and the second part is resolved against the chapter folder. A
				// null source throws NullPointerException here, which the outer catch swallows.
				source = source.split("\\.\\.")[1];
			}


			EPUBManager mEpubManager = EPUBManager.getInstance();
			if (source != null) {
				String chapterUrlPath;


				if (mEpubManager.getTocItem() != null) {
					String chapterUrl = mEpubManager
							.getFileSystemURLWithoutInitial(mEpubManager
									.getTocItem());
					String fromHere = "";
					// The markers are tried in this order and the first one contained wins, so a
					// URL holding both "ops" and "OPS" uses "ops//".
					if (chapterUrl.contains("OEBPS"))
					{
						fromHere = "OEBPS//";
					} else if (chapterUrl.contains("oebps"))
					{
						fromHere = "oebps//";
					} else if (chapterUrl.contains("ops"))
					{
						fromHere = "ops//";
					}else if (chapterUrl.contains("OPS"))
					{
						fromHere = "OPS//";
						}

					// endIndex is the position just past the marker. When fromHere is empty,
					// indexOf("") is 0, so chapterUrlPath becomes the empty string. When the
					// marker text is absent, indexOf is -1 and the cut falls at the marker length
					// minus one, e.g. 6 for "OEBPS//".
					int endIndex = chapterUrl.indexOf(fromHere)
							+ fromHere.length();

					chapterUrlPath = chapterUrl.substring(0, endIndex);
				} else {
					chapterUrlPath = mEpubManager
							.getRootPathWithoutInitial();
				}
				File sourceObj = new File(chapterUrlPath + source);

				if (!sourceObj.exists())
				{
					// If the file is missing next to the marker folder, an "html/" subfolder is
					// tried next. This second candidate is kept even when it does not exist, and
					// the exists check below then skips it.
					sourceObj = new File(chapterUrlPath + "html/" + 				source);
				}

				String fullPath = null;
				try {
					fullPath = sourceObj.getCanonicalPath();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The image opens only if it exists and resolves inside chapterUrlPath.
				if (sourceObj.exists() && isInsideFolder(sourceObj, chapterUrlPath)) {
					Intent intent = new Intent();
					intent.setClass(mContext, EpubReaderImageNormal.class);
					intent.putExtra("ImagePath", "file:///" + fullPath);
					final Intent intentToPass = intent;
					((EPUBReader) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((EPUBReader) mContext)
									.startActivityWithAnimation(intentToPass);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs a message from the Web View.
	 *
	 * @param logs
	 *            the loggers
	 */
	@JavascriptInterface
	public void showLog(final String logs) {
		Log.i(TAG, "returned Text: " + logs);
	}

	/**
	 * Follows a footnote link that popupNotes() stopped, as the reader follows a chapter link: a
	 * bare anchor stays in the current chapter.
	 *
	 * @param href
	 *            the link's href, for example "ch2.xhtml#fn1" or "#fn1"
	 * @param id
	 *            the link's id
	 * @param content
	 *            the link's text
	 */
	@JavascriptInterface
	public void showPopup_epub3(final String href, final String id, final String content) {
		((EPUBReader) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String chapterUrl = EPUBManager.getInstance().getCompleteChapterUrl(((EPUBReader) mContext).mSpineItem);
				reader.webViewClient.shouldOverrideUrlLoading(reader, href.startsWith("#") ? chapterUrl + href : href);
			}
		});
	}

	/**
	 * Speech text.
	 *
	 * @param text
	 *            the text
	 */
	@JavascriptInterface
	public void speechText(final String text) {
		((EPUBReader) mContext).ttsHandler.readText(text);
	}

	/**
	 * Stop tts.
	 */
	@JavascriptInterface
	public void stopTtsOnpageEnd() {
		((EPUBReader) mContext).ttsHandler.stopReadingOnEndOfChapter();
	}

	/**
	 * Method called to update the background color of the controller, based on
	 * the theme selected.
	 *
	 * @param theme
	 *            the theme id.
	 */
	@JavascriptInterface
	public void updateUIForthemeChange(final String theme) {

		((EPUBReader) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Theme codes follow addTheme (0, 1, 2). A non-numeric theme throws
				// NumberFormatException on the UI thread.
				Integer currentColor = Integer.parseInt(theme);
				((EPUBReader) mContext).manager.setTheme(currentColor,
						mContext);
			}
		});
	}

}
