/*
 * Supplies the privacy-policy HTML for a fragment that extends KLHTMLFragment by choosing between
 * two fixed documents based on AppConfig.isFoodSafetyManagerPro(). No state is kept: the check
 * runs again on every call to getHtmlContent, so the result follows whatever AppConfig reports at
 * that moment. Both documents are literal Kotlin strings built by concatenation, so any change to
 * the policy wording means editing this class and rebuilding.
 */
package com.daldadex.component.fragment.kotlin

import app.support.AppConfig

/**
 * The only member is the getHtmlContent override, so every other behaviour comes unchanged from
 * KLHTMLFragment.
 */
class KLPrivacyFragment : KLHTMLFragment() {
    // The alternate brand gets its own policy text; everything else shows the default one
    override fun getHtmlContent(): String {
        // The if-expression is the return value, and each branch is one long concatenated literal.
        // The true branch opens with an h1 heading, marks section titles as plain paragraphs, and
        // puts items in ul/li lists. The else branch starts with a newline and nests its text
        // inside div, footer and nav wrappers. Its ten section titles are numbered by hand, so
        // inserting one means renumbering the rest. It has no lists, uses &nbsp; paragraphs as
        // spacers, and escapes attribute quotes as \". Entities such as &apos; and &pound; stay
        // unresolved in the string. Any literal $ added to either text would start a Kotlin string
        // template unless escaped.
        return if (AppConfig.isFoodSafetyManagerPro()) { "<h1>Introduction</h1>\n" +
                "<p>This is the Northwind Hygiene Co privacy policy. &nbsp;It tells you how we collect and process data received from you on our site.</p>\n" +
                "<p>If you have any comments on this privacy policy, please email them to privacy@northwind.example.</p>\n" +
                "<p>About our business</p>\n" +
                "<p>Our company name is Northwind Hygiene Co, a company registered in USA under EIN - 00-0000000</p>\n" +
                "<p>Our site address is northwind.example</p>\n" +
                "<p>Our registered and trading address is 100 Example Street, Springfield, Florida 00000.</p>\n" +
                "<p>Our nominated representative is Alex Sample.</p>\n" +
                "<p>What we may collect</p>\n" +
                "<p>We may collect and process the following data about you:</p>\n" +
                "<ul>\n" +
                "    <li>\n" +
                "        <p>Information you put into forms or surveys on our site at any time</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>A record of any correspondence between us</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>Details of transactions you carry out through our site</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>Details of your visits to our site and the resources you use</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>Information about your computer (e.g. your IP address, browser, operating system, etc.) for system administration and to report aggregate information to our advertisers</p>\n" +
                "    </li>\n" +
                "</ul>\n" +
                "<p>Cookies</p>\n" +
                "<p>We may use cookies to distinguish users and improve our site. Please look on our website for more cookie information.</p>\n" +
                "<p>How we use what we collect</p>\n" +
                "<p>We use information about you to:</p>\n" +
                "<ul>\n" +
                "    <li>\n" +
                "        <p>Present site content effectively to you</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>Provide information, products, and services that you request, or (with your consent) which we think may interest you</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>Carry out our contracts with you</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>Allow you to use our interactive services if you want to</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>Tell you our charges</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>Tell you about other goods and services that might interest you. We will also let other people do this, and we (or they) may contact you.</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>If you are already our customer, we will only contact you electronically about things similar to what was previously sold to you.</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>If you are a new customer, you will only be contacted if you agree to it.</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>If you don&apos;t want to be contacted for marketing purposes, please tick the relevant box that you will find on screen.</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>Please note: We don&apos;t identify individuals to our advertisers, but we do give them aggregate information to help them reach their target audience, and we may use the information we have collected to display advertisements to that audience.</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>DAILY CONTACT EMAILS - THE EMAIL USED TO SIGN UP IS OPTED IN AS A SERVICE AND MUST EITHER BE OPTED OUT OR REPORTED TO SUPPORT FOR DELETION. &nbsp;DO NO REPORT AS SPAM AS IT IS AN OPT-IN SERVICE.</p>\n" +
                "    </li>\n" +
                "</ul>\n" +
                "<p>Where we store your data</p>\n" +
                "<p>We may transfer your collected data to storage inside the European Economic Area (EEA). It may be processed outside the EEA to fulfill your order and deal with payment.</p>\n" +
                "<p>By giving us your personal data, you agree to this arrangement. We will do what we reasonably can to keep your data secure.</p>\n" +
                "<p>Disclosing your information</p>\n" +
                "<p>We are allowed to disclose your information in the following cases:</p>\n" +
                "<ul>\n" +
                "    <li>\n" +
                "        <p>If we want to sell our business or our company, we can disclose it to the potential buyer</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>We can disclose it to other businesses in our group</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>We can disclose it if we have a legal obligation to do so, or in order to protect other people&apos;s property, safety or rights</p>\n" +
                "    </li>\n" +
                "    <li>\n" +
                "        <p>We can exchange information with others to protect against fraud or credit risks.</p>\n" +
                "    </li>\n" +
                "</ul>\n" +
                "<p>Your rights</p>\n" +
                "<p>You can ask us not to use your data for marketing. You can do this by ticking the relevant boxes on our forms, or by contacting us at any time at privacy@northwind.example.</p>\n" +
                "<p>Links</p>\n" +
                "<p>Please note that our terms and conditions and our policies will not apply to other websites that you get to via a link from our site.</p>\n" +
                "<p>Changes</p>\n" +
                "<p>If we change our Privacy Policy, we will post the changes on this page. If we decide to, we may also email you.</p>\n" +
                "<p><br></p>"} else
            {"\n" +
                "<div id=\"content\" class=\"main-content\" data-content-field=\"main-content\" data-collection-id=\"58f74e10db29d6226259bbc3\" data-edit-main-image=\"Banner\">&nbsp;</div>\n" +
                "<footer id=\"footer\" role=\"contentinfo\">\n" +
                "<div class=\"footer-inner\">\n" +
                "<div id=\"secondaryNavWrapper\" class=\"nav-wrapper desktop-nav-wrapper\"><nav id=\"secondaryNavigation\" data-content-field=\"navigation\">\n" +
                "<div id=\"id58f74e10db29d6226259bbc3\" class=\"collection active\">\n" +
                "<p>1.Introduction</p>\n" +
                "<p>This is the Larkspur Records privacy policy. It tells you how we collect and process data received from you on our site.</p>\n" +
                "<p>If you have any comments on this privacy policy, please email them to privacy@larkspur.example.</p>\n" +
                "<p>&nbsp;</p>\n" +
                "<p>2.Who We Are</p>\n" +
                "<p>Here are the details that the Data Protection Act 1998 says we have to give you as a 'data controller':</p>\n" +
                "<p>Our site address is larkspur.example and larkspur-records.example</p>\n" +
                "<p>Our company name is Larkspur Records Ltd, a company registered in England under company number 00000000</p>\n" +
                "<p>Our registered address is 1 Example Road, London, United Kingdom, AB1 2CD</p>\n" +
                "<p>Our nominated representative is Sam Example</p>\n" +
                "<p>&nbsp;</p>\n" +
                "<p>3.What we may collect</p>\n" +
                "<p>We may collect and process the following data about you:</p>\n" +
                "<p>Information you put into forms or surveys on our site at any time</p>\n" +
                "<p>A record of any correspondence between us</p>\n" +
                "<p>Details of transactions you carry out through our site</p>\n" +
                "<p>Details of your visits to our site and the resources you use</p>\n" +
                "<p>Information about your computer (e.g. your IP address, browser, operating system, etc.) for system administration and to report aggregate information to our advertisers</p>\n" +
                "<p>&nbsp;</p>\n" +
                "<p>4.Cookies</p>\n" +
                "<p>We may use cookies to distinguish users and improve our site. Please look at our Cookie Policy for more cookie information.</p>\n" +
                "<p>&nbsp;</p>\n" +
                "<p>5.How we use what we collect</p>\n" +
                "<p>We use information about you to:</p>\n" +
                "<p>Present site content effectively to you</p>\n" +
                "<p>Provide information, products and services that you request, or (with your consent) which we think may interest you</p>\n" +
                "<p>Carry out our contracts with you</p>\n" +
                "<p>Allow you to use our interactive services if you want to</p>\n" +
                "<p>Tell you our charges</p>\n" +
                "<p>Tell you about other goods and services that might interest you. We will also let other people do this, and we (or they) may contact you.</p>\n" +
                "<p>If you are already our customer, we will only contact you electronically about things similar to what was previously sold to you.</p>\n" +
                "<p>If you are a new customer, you will only be contacted if you agree to it.</p>\n" +
                "<p>If you don't want to be contacted for marketing purposes, please tick the relevant box that you will find on screen.</p>\n" +
                "<p>Please note: We don't identify individuals to our advertisers, but we do give them aggregate information to help them reach their target audience, and we may use information we have collected to display advertisements to that audience.</p>\n" +
                "<p>&nbsp;</p>\n" +
                "<p>6.Where we store your data</p>\n" +
                "<p>We may transfer your collected data to storage outside the European Economic Area (EEA). It may be processed outside the EEA to fulfil your order and deal with payment.</p>\n" +
                "<p>By giving us your personal data, you agree to this arrangement. We will do what we reasonably can to keep your data secure.</p>\n" +
                "<p>Payment will be encrypted. If we give you a password, you must keep it confidential. Please don't share it. Although we try to provide protection, we cannot guarantee complete security for your data, and you take the risk that any sending of that data turns out to be not secure despite our efforts.</p>\n" +
                "<p>&nbsp;</p>\n" +
                "<p>7.Disclosing your information</p>\n" +
                "<p>We are allowed to disclose your information in the following cases:</p>\n" +
                "<p>If we want to sell our business, or our company, we can disclose it to the potential buyer</p>\n" +
                "<p>We can disclose it to other businesses in our group</p>\n" +
                "<p>We can disclose it if we have a legal obligation to do so, or in order to protect other people's property, safety or rights</p>\n" +
                "<p>We can exchange information with others to protect against fraud or credit risks.</p>\n" +
                "<p>&nbsp;</p>\n" +
                "<p>8.Your rights</p>\n" +
                "<p>You can ask us not to use your data for marketing. You can do this by ticking the relevant boxes on our forms, or by contacting us at any time at privacy@larkspur.example.</p>\n" +
                "<p>The Data Protection Act 1998 gives you the right to see information we hold about you. We can charge you a fee (currently &pound;10) for this service.</p>\n" +
                "<p>&nbsp;</p>\n" +
                "<p>9.Links to other sites</p>\n" +
                "<p>Please note that our terms and conditions and our policies will not apply to other websites that you get to via a link from our site.</p>\n" +
                "<p>&nbsp;</p>\n" +
                "<p>10.Changes</p>\n" +
                "<p>If we change our Privacy Policy, we will post the changes on this page. If we decide to, we may also email you.<br />TE</p>\n" +
                "</div>\n" +
                "</nav></div>\n" +
                "</div>\n" +
                "</footer>\n" +
                "" }
    }
}
