/*
 * Supplies the terms-and-conditions page as ready-made HTML for a fragment built on
 * KLHTMLFragment, and sets the page heading. getHtmlContent chooses between two fixed markup
 * strings using one check of AppConfig.isFoodSafetyManagerPro(). When the check is true it returns
 * the short text made only of paragraphs; otherwise it returns the longer page, which has layout
 * divs and a footer around it. Neither branch reads input or fragment state, so the result depends
 * only on that flag. setupObservers writes a fixed title into the inherited mHeading and touches
 * nothing else.
 */
package com.daldadex.component.fragment.kotlin.misc

import app.support.AppConfig
import com.daldadex.component.fragment.kotlin.KLHTMLFragment

/**
 * Declares no fields of its own. Everything it shows comes from the two overrides below, which
 * fill in members that KLHTMLFragment leaves open for subclasses.
 */
class KLTermsFragment : KLHTMLFragment() {

    /**
     * Returns as soon as the flag check passes, so the second literal is reached only when
     * AppConfig.isFoodSafetyManagerPro() is false. There is no third outcome and no null, since
     * the declared type is a non-null String. Each branch is a chain of string literals joined
     * with +, so the order of the pieces is the order of the rendered paragraphs. A new section
     * belongs in the chain at the spot where it should appear.
     */
    override fun getHtmlContent(): String {
        // The alternate app variant ships its own, shorter terms
        if (AppConfig.isFoodSafetyManagerPro())
            // This branch is plain paragraphs with numbered headings written as text. Apostrophes
            // use the &apos; entity and blank lines use &nbsp; paragraphs. When editing, keep
            // double quotes inside attributes escaped as \" so the Kotlin literal stays closed.
            // Keep each piece ending in \n if the output should stay one element per line. The
            // governing-law link target is kept as one unbroken literal, so splitting it across
            // pieces must not add spaces or newlines.
            return "<p>&nbsp;1. Introduction</p>\n" +
                    "<p>Thank you for choosing to become a subscriber to HygieneTrack.</p>\n" +
                    "<p>This page tells you the terms on which you may use our APP, whether as a subscriber or on which we provide use of the HygieneTrack products. Please read carefully before use.</p>\n" +
                    "<p>&nbsp;</p>\n" +
                    "<p>2. Who We Are</p>\n" +
                    "<p>Our company name is HygieneTrack, a company registered in USA under EIN - 12-3456789</p>\n" +
                    "<p>Our site address is hygienetrack.example</p>\n" +
                    "<p>Our registered and trading address is 100 Example Avenue, Example City, Florida 00000</p>\n" +
                    "<p>5. Uploading to our Site</p>\n" +
                    "<p>Material that you upload will be regarded as non-confidential and not owned. This means that we can copy it, distribute it, and show it to other people for any purpose. You agree that if anyone else claims to own the material, or says that it breaches their rights, we can give them your identity.</p>\n" +
                    "<p>We won&apos;t be legally responsible to anybody for the accuracy of material that you upload to the site, and we can remove it at any time if we think it doesn&apos;t follow our acceptable use policy.</p>\n" +
                    "<p>6. Computer Misuse</p>\n" +
                    "<p>If you do anything which is a criminal offense under the Computer Misuse Act 1990, your right to use the site will end straightaway. We will report you to the relevant authorities and give them your identity.</p>\n" +
                    "<p>Examples of computer misuse include introducing viruses, worms, Trojans, and other technologically harmful or damaging material.</p>\n" +
                    "<p>You mustn&apos;t try to get access to our site or server or any connected database or make any &apos;attack&apos; on the site. We won&apos;t be legally responsible to you for any damage from viruses or other harmful material that you pick up via our site.</p>\n" +
                    "<p>7. Links</p>\n" +
                    "<p>Where we provide links to other websites we do so for information purposes only, and such links are not endorsements by us of any products or services on such sites and we accept no liability for the same.</p>\n" +
                    "<p>9. Variation</p>\n" +
                    "<p>We change these terms from time to time and you must check them for changes because they are binding on you.</p>\n" +
                    "<p>10. &nbsp;<a href=\"https://www.lawinsider.com/clause/governing-law?cursor=ClYSUGoVc35sYXdpbnNpZGVyY29udHJhY3RzcjILEhZDbGF1c2VTbmlwcGV0R3JvdXBfdjMzIhZnb3Zlcm5pbmctbGF3IzAwMDAwMDFlDKIBAmVuGAAgAA%3D%3D\">Governing Law</a></p>\n" +
                    "<p>This Agreement shall be governed by the laws of the State of Florida.</p>\n" +
                    "<p>&nbsp;</p>\n" +
                    "<p><br></p>"
        // This branch starts with a newline, and its div nesting must stay balanced when sections
        // change. Six divs open before the first paragraph: content, page, row, the 8-column col,
        // the html block and its sqs-block-content. The two closing tags after section 12 end
        // block-content and the html block. The spacer and social blocks close on their own lines.
        // The next closing tag ends the 8-column col, the 2-column col is self-contained, and the
        // final three end row, page and content before preFooter and the footer.
        return "\n" +
                "<div id=\"content\" class=\"main-content\" data-content-field=\"main-content\" data-collection-id=\"58f74e10db29d6226259bbc3\" data-edit-main-image=\"Banner\">\n" +
                "<div id=\"page-58f74e10db29d6226259bbc3\" class=\"sqs-layout sqs-grid-12 columns-12\" data-type=\"page\" data-updated-on=\"1496401560233\">\n" +
                "<div class=\"row sqs-row\">\n" +
                "<div class=\"col sqs-col-8 span-8\">\n" +
                "<div id=\"block-e3eccf3ea7db5cee0d32\" class=\"sqs-block html-block sqs-block-html\" data-block-type=\"2\">\n" +
                "<div class=\"sqs-block-content\">\n" +
                "<p><strong>Terms &amp; conditions for using ChefLedger under PAID use to govern SUBSCRIPTION USE</strong></p>\n" +
                "<p><strong>1. Introduction</strong></p>\n" +
                "<p>Thank you for choosing to become a subscriber to ChefLedger.</p>\n" +
                "<p>This page tells you the terms on which you may use our website chefledger-site.example and chefledger.example, whether as a subscriber and on which We provide use of the ChefLedger products. Please read carefully before use.</p>\n" +
                "<p>Please note ChefLedger is designed for use by professional business users.</p>\n" +
                "<p><strong>2. Who We Are</strong></p>\n" +
                "<p>ChefLedger is operated by ChefLedger Ltd, a company registered in England under company number 12345678.</p>\n" +
                "<p>Some important details about us:</p>\n" +
                "<p>Our registered office is at: 1 Example Road, London, United Kingdom, AB1 2CD</p>\n" +
                "<p>Our trading office is at:&nbsp;2 EXAMPLE STREET, LONDON, ENGLAND, AB3 4EF,</p>\n" +
                "<p>Our VAT number is: Not Applicable at this time.</p>\n" +
                "<p><strong>3. Subscription Use of the Site</strong></p>\n" +
                "<p>You must treat all identification codes, passwords and other security information as confidential. If we think you have failed to keep confidentiality, we are allowed to disable any security information (including your passwords and codes).</p>\n" +
                "<p>You agree to follow our&nbsp;<a href=\"https://www.chefledger.example/acceptable\"><strong><em>acceptable use policy</em></strong></a>&nbsp;.</p>\n" +
                "<p>If you allow anyone else to use our site, you must make sure that they read these terms first, and that they follow them.</p>\n" +
                "<p>Only use the site as allowed by law and these terms. If you don't, we may suspend your usage, or stop it completely.</p>\n" +
                "<p>We follow our privacy policy in handling information about you. You can read our&nbsp;<a href=\"https://www.chefledger.example/privacy-policy\"><strong><em>privacy policy</em></strong></a>.</p>\n" +
                "<p>By using the site, you agree to us handling this information and confirm that data you provide is accurate.</p>\n" +
                "<p>If you order goods or services from us through the site, then you will be asked specifically to confirm your agreement to these terms and conditions, especially the following paragraphs.</p>\n" +
                "<p>We use all reasonable endeavours to keep ChefLedger compliant within the Food Standard Agency (FSA)&nbsp;from updating within there current procedures.</p>\n" +
                "<p>ChefLedger is designed for use by professional catering businesses within the United Kingdom. It is designed as a tool to assist chefs and other managers in their overall management systems for food safety compliance. It is not a substitute for a wider compliance programme.</p>\n" +
                "<p>Whilst We make all reasonable endeavours to ensure the accuracy of material on our site and to keep it available for use with reasonable care and skill, We will not be responsible to You for any loss of profit or any consequential loss arising from our contract with You, and our total liability to You under the contract will not exceed the sum equal to six months&rsquo; subscription fees if any. \"Consequential loss\" means loss other than directly caused by our breach and includes but is not limited to business interruption, wasted materials, loss of profits and damage to reputation. You agree that this is reasonable, as You will make arrangements to have an adequate back up process (IE pen and paper) if for any reason the site is unavailable to you. Fully Compliant customers have the opportunity to negotiate specific terms and conditions if this clause is not sufficient for their needs.</p>\n" +
                "<p>These Conditions do not limit our responsibility for things that the law says We cannot exclude. These include death, personal injury caused by our negligence, fraud, breach of terms implied as to title and quiet possession or any other matter that the law says We can't exclude. But otherwise, any warranties or terms which are implied into this contract by any piece of law are excluded.</p>\n" +
                "<p>Neither of Us will be liable to the other for failure or delay in carrying out this contract which is caused by an event beyond our reasonable control, which We could not have foreseen or which was unavoidable.</p>\n" +
                "<p><strong>4. Intellectual Property Rights</strong></p>\n" +
                "<p>We are the owner or licensee of all intellectual property rights in the site (for example the copyright and any rights in the designs) and in any of the material posted on it. They are protected by copyright.</p>\n" +
                "<p>You are allowed to print one copy and download extracts of any page on the site for your personal reference, but not for commercial use without a licence from us. You must not alter anything, or use any illustrations, video, audio or photographs separately from the text that goes with them.</p>\n" +
                "<p>If you breach these terms, you lose your right to use our site, and must destroy or return any copies you have made.</p>\n" +
                "<p><strong>5. Uploading to our Site</strong></p>\n" +
                "<p>If you contact other users of our site or upload material to it, you must follow our acceptable use policy, which sets out standards for usage. You can read this&nbsp;<a href=\"https://www.chefledger.example/policy\"><strong><em>acceptable use policy</em></strong></a>. You agree to reimburse us for any costs or expenses we incur as a result of any breach of this term.</p>\n" +
                "<p>Material that you upload will be regarded as non-confidential and not owned. This means that we can copy it, distribute it, and show it to other people for any purpose. You agree that if anyone else claims to own the material, or says that it breaches their rights, we can give them your identity.</p>\n" +
                "<p>We won't be legally responsible to anybody for the accuracy of material that you upload to the site, and we can remove it at any time if we think it doesn't follow our acceptable use policy.</p>\n" +
                "<p><strong>6. Computer Offences</strong></p>\n" +
                "<p>If you do anything which is a criminal offence under the Computer Misuse Act 1990, your right to use the site will end straightaway. We will report you to the relevant authorities and give them your identity.</p>\n" +
                "<p>Examples of computer misuse include introducing viruses, worms, Trojans and other technologically harmful or damaging material.</p>\n" +
                "<p>You mustn't try to get access to our site or server or any connected database or make any 'attack' on the site. We won't be legally responsible to you for any damage from viruses or other harmful material that you pick up via our site.</p>\n" +
                "<p><strong>7. Links to Our Site</strong></p>\n" +
                "<p>You are allowed to make a legal link to our website's homepage from your website if the content on your site meets the standards of our acceptable use policy. We can end this permission at any time.</p>\n" +
                "<p>You mustn't suggest any endorsement by us or association with us unless we agree in writing.</p>\n" +
                "<p><strong>8. Links from Our Site</strong></p>\n" +
                "<p>Links from our site to other sites are only for information. We don't accept responsibility for other sites or any loss you suffer from using them.</p>\n" +
                "<p><strong>9. Variation</strong></p>\n" +
                "<p>We change these terms from time to time and you must check them for changes because they are binding on you.</p>\n" +
                "<p><strong>10. Trade Mark</strong></p>\n" +
                "<p>ChefLedger is our (Pending) EU Registered trademark.</p>\n" +
                "<p><strong>11. Applicable Law</strong></p>\n" +
                "<p>The English courts have the only right to hear claims related to our site, and all disputes are governed by English law.</p>\n" +
                "<p><strong>12. Contact Us</strong></p>\n" +
                "<p>Please&nbsp;<a href=\"mailto:privacy@chefledger.example\">email us</a>&nbsp;at to contact us about any issues.</p>\n" +
                "</div>\n" +
                "</div>\n" +
                "<div id=\"block-2e3c7931be7d0a3e78f5\" class=\"sqs-block spacer-block sqs-block-spacer sized vsize-1\" data-block-type=\"21\">&nbsp;</div>\n" +
                "<div id=\"block-e67586c411a9d67fa5ed\" class=\"sqs-block socialaccountlinks-v2-block sqs-block-socialaccountlinks-v2\" data-block-type=\"54\">&nbsp;</div>\n" +
                "</div>\n" +
                "<div class=\"col sqs-col-2 span-2\">&nbsp;</div>\n" +
                "</div>\n" +
                "</div>\n" +
                "</div>\n" +
                "<div id=\"preFooter\">&nbsp;</div>\n" +
                "<footer id=\"footer\" role=\"contentinfo\">\n" +
                "<div class=\"footer-inner\">\n" +
                "<div id=\"secondaryNavWrapper\" class=\"nav-wrapper desktop-nav-wrapper\"><nav id=\"secondaryNavigation\" data-content-field=\"navigation\">\n" +
                "<div id=\"id58f74e10db29d6226259bbc3\" class=\"collection active\"><a href=\"https://www.chefledger.example/terms/\">TE</a></div>\n" +
                "</nav></div>\n" +
                "</div>\n" +
                "</footer>\n"
    }

    /**
     * Sets a single English title that serves both variants, because it never consults AppConfig.
     * No observers are registered here, so this assignment is the override's whole effect.
     */
    override fun setupObservers() {
        // The literal is assigned again on each call, so repeated calls leave the same heading in
        // place.
        mHeading.text = "Terms And Conditions"
    }
}
