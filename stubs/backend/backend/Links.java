/*
 * Part of the backend stand-in (see Backend.java): the Douyin site's short share links
 * (http://v.iesdouyin.example/v/<sec_uid>), which answer a redirect to the account's profile share page
 * (Douyin.java), as the short-link host does; an unknown account has no link.
 */
package backend;

import java.net.URI;

class Links {
    Links(Backend b) {
        b.on("/v/", r -> {
            String secUid = r.path.substring("/v/".length());
            return b.douyin.accounts.containsKey(secUid) ? URI.create(Douyin.shareUrl(secUid)) : null;
        });
    }
}
