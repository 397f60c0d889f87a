// Replacement server for the app's real server, which cannot be had: daily site log (readings per sewage
// site and date, with its CSV download) and site photos (photo sets per site and date in six slots, the
// multipart upload, thumbnails, and the stored files served under webServerURL = /files/).
package server;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import server.Store.*;

public final class SiteLogApi {
    /** One site's readings of one date (idSWG_SITE_NOTICE = id). */
    static final class Log { String id, site, date, power, over, flow, desc; }
    /** One stored photo of a site and date in slot order 1..6; files live under path. */
    static final class Photo { String id, site, date, order, path, name, th; }

    static final Map<String, Log> logs = new LinkedHashMap<>();
    static final Map<String, Photo> photos = new LinkedHashMap<>();
    /** Stored files by their path below /files/. */
    static final Map<String, byte[]> files = new HashMap<>();
    static final int THUMB = 200;

    public static void register(StubServer s) {
        logs.clear(); photos.clear(); files.clear();

        s.on("apiSiteNoticeList", r -> {
            List<J> out = new ArrayList<>();
            for (Site st : sites(r.f("companyID"), r.f("officeCode"))) out.add(row(st, log(st.id, r.f("noticeDT"))));
            return J.arr(out);
        });
        s.on("apiRegSiteNotice", r -> {
            User u = Store.user(r.f("empID"));
            Site st = Store.sites.get(r.f("siteID"));
            if (u == null) return J.nok("등록되지 않은 사용자입니다.");
            if (st == null || !st.office.equals(u.office)) return J.nok("현장 정보가 없습니다.");
            if (!U.isDate(r.f("noticeDT"))) return J.nok("일지 일자가 올바르지 않습니다.");
            if (r.f("electricPower").isEmpty() || r.f("dischargeWater").isEmpty() || r.f("flowRate").isEmpty())
                return J.nok("전력사용량, 방류수 수질, 유입량을 입력하세요.");
            Log l = logs.get(r.f("siteNoticeID"));
            if (l == null) l = log(st.id, r.f("noticeDT"));
            if (l == null) {
                l = new Log(); l.id = Store.id(); l.site = st.id; l.date = r.f("noticeDT");
                logs.put(l.id, l);
            }
            l.power = r.f("electricPower"); l.over = r.f("dischargeWater"); l.flow = r.f("flowRate");
            l.desc = r.f("siteDesc");
            return J.ok("정상적으로 처리하였습니다.");
        });
        s.on("apiDeleteSiteNotice", r -> logs.remove(r.f("siteNoticeID")) == null
                ? J.nok("삭제할 현장 일지가 없습니다.") : J.ok("정상적으로 삭제하였습니다."));
        // GET ?companyID=..&officeCode=..&workDT=yyyy-MM-dd, each value URL-encoded, Base64-encoded and URL-encoded again.
        s.on("officeNoticeCSV", r -> {
            String company = b64(r, "companyID"), office = b64(r, "officeCode"), day = b64(r, "workDT"), date = day.replace("-", "");
            if (!U.isDate(date) || !Store.offices.containsKey(office))
                return new StubServer.Resp(400, "text/plain; charset=UTF-8", "잘못된 요청입니다.".getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder("일자,현장명,처리용량,처리방식,전력사용량,방류수 수질,유입량,비고\r\n");
            for (Site st : sites(company, office)) {
                Log l = log(st.id, date);
                b.append(String.join(",", csv(day), csv(st.name), csv(st.tone), csv(st.method), csv(l == null ? "" : l.power),
                        csv(l == null ? "" : l.over), csv(l == null ? "" : l.flow), csv(l == null ? "" : l.desc))).append("\r\n");
            }
            return StubServer.raw("text/csv; charset=UTF-8", b.toString().getBytes(StandardCharsets.UTF_8));
        });

        s.on("apiSiteList", r -> {
            User u = Store.user(r.f("phoneNum"));
            if (u == null) return StubServer.NONE;
            List<J> data = new ArrayList<>();
            for (Site st : sites(u.company, u.office))
                data.add(new J().putAll("idSWG_SITEMST", st.id, "ST_SITE_NM", st.name, "ST_TONE", st.tone, "ST_METHOD", st.method));
            return new J().putAll("OFFICE_NM", Store.officeName(u.office), "COMPANY_ID", u.company, "OFFICE_ID", u.office, "DATA", data);
        });
        // Photo sets (site, date) of that date; siteID "" = every site of the company.
        s.on("apiSitePhotoList", r -> {
            Set<String> seen = new TreeSet<>();
            for (Photo p : photos.values()) {
                Site st = Store.sites.get(p.site);
                Office o = st == null ? null : Store.offices.get(st.office);
                if (p.date.equals(r.f("uploadDT")) && o != null && o.company.equals(r.f("companyID"))
                        && (r.f("siteID").isEmpty() || p.site.equals(r.f("siteID")))) seen.add(p.site);
            }
            List<J> out = new ArrayList<>();
            for (String id : seen) {
                Site st = Store.sites.get(id);
                out.add(new J().putAll("SWG_SITEMST_idSWG_SITEMST", st.id, "ST_SITE_NM", st.name, "ST_TONE", st.tone,
                        "ST_METHOD", st.method, "SP_DATE", r.f("uploadDT")));
            }
            return J.arr(out);
        });
        s.on("apiPhotoList", r -> {
            List<Photo> set = new ArrayList<>();
            for (Photo p : photos.values()) if (p.site.equals(r.f("siteID")) && p.date.equals(r.f("uploadDate"))) set.add(p);
            set.sort(Comparator.comparing(p -> p.order));
            List<J> out = new ArrayList<>();
            for (Photo p : set) out.add(new J().putAll("PHOTO_ID", p.id, "PHOTO_PATH", p.path, "PHOTO_NM", p.name, "PHOTO_TH", p.th, "PHOTO_ORDER", p.order));
            return J.arr(out);
        });
        // Lower-case reply keys: that is what apiPhotoDelete reads.
        s.on("apiPhotoDelete", r -> {
            Photo p = photos.get(r.f("photoInfoID"));
            if (p == null) return new J().putAll("resultCode", "NOK", "resultReason", "삭제할 사진이 없습니다.");
            drop(p);
            return new J().putAll("resultCode", "OK", "resultReason", "정상적으로 삭제하였습니다.");
        });
        // One multipart request per photo; a photo already in that slot is replaced.
        s.on("apiSitePhotoUpload", r -> {
            Map<String, byte[]> f = multipart(r);
            String site = text(f, "idSWG_SITEMST"), order = text(f, "Number"), date = text(f, "uploadDate");
            User u = Store.user(text(f, "PhoneNum"));
            Site st = Store.sites.get(site);
            byte[] img = f.get("uploadfile");
            if (u == null) return J.nok("등록되지 않은 사용자입니다.");
            if (st == null || !st.office.equals(u.office)) return J.nok("현장 정보가 없습니다.");
            if (!order.matches("[1-6]") || !U.isDate(date)) return J.nok("사진 번호 또는 일자가 올바르지 않습니다.");
            if (img == null || img.length == 0) return J.nok("사진 파일이 없습니다.");
            for (Photo p : new ArrayList<>(photos.values()))
                if (p.site.equals(site) && p.date.equals(date) && p.order.equals(order)) drop(p);
            Photo p = new Photo();
            p.id = Store.id(); p.site = site; p.date = date; p.order = order;
            p.path = "site/" + site + "/" + date + "/"; p.name = p.id + ".jpg"; p.th = p.id + "_th.jpg";
            files.put(p.path + p.name, img);
            files.put(p.path + p.th, thumb(img));
            photos.put(p.id, p);
            return J.ok("정상적으로 처리하였습니다.");
        });
        s.on("files", r -> {
            byte[] b = files.get(r.path.substring(Math.min(r.path.length(), "/files/".length())));
            return b == null ? new StubServer.Resp(404, "text/plain", new byte[0]) : StubServer.raw("image/jpeg", b);
        });
    }

    /** Removes a stored photo with its files. */
    static void drop(Photo p) {
        photos.remove(p.id);
        files.remove(p.path + p.name);
        files.remove(p.path + p.th);
    }

    /** Sewage sites of an office of the company, by id. */
    static List<Site> sites(String company, String office) {
        List<Site> out = new ArrayList<>();
        Office o = Store.offices.get(office);
        if (o != null && o.company.equals(company)) for (Site st : Store.sites.values()) if (st.office.equals(office)) out.add(st);
        return out;
    }

    static Log log(String site, String date) {
        for (Log l : logs.values()) if (l.site.equals(site) && l.date.equals(date)) return l;
        return null;
    }

    static J row(Site st, Log l) {
        return new J().putAll("idSWG_SITE_NOTICE", l == null ? "0" : l.id, "idSWG_SITEMST", st.id, "ST_SITE_NM", st.name,
                "ST_TONE", st.tone, "ST_METHOD", st.method, "ELECTRIC_POWER", l == null ? "" : l.power,
                "DISCHARGE_WATER", l == null ? "" : l.over, "FLOW_RATE", l == null ? "" : l.flow, "SITE_DESC", l == null ? "" : l.desc);
    }

    /** A query value that the app sent URL-encoded, Base64-encoded and URL-encoded again (an unescaped '+' would arrive as ' '). */
    static String b64(Req r, String k) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(r.f(k).trim().replace(' ', '+'));
            return URLDecoder.decode(new String(b, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static String csv(String v) {
        return v.matches("(?s).*[,\"\r\n].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v;
    }

    /** Parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(Req r) {
        Map<String, byte[]> out = new HashMap<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
        if (!m.find()) return out;
        byte[] body = r.body, sep = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int i = find(body, Arrays.copyOfRange(sep, 2, sep.length), 0);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        while (i >= 0) {
            int start = i + sep.length - 2;
            int head = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start), end = find(body, sep, start);
            if (head < 0 || end < 0 || head > end) break;
            Matcher n = name.matcher(new String(body, start, head - start, StandardCharsets.ISO_8859_1));
            if (n.find()) out.put(n.group(1), Arrays.copyOfRange(body, head + 4, end));
            i = end + 2;
        }
        return out;
    }

    static String text(Map<String, byte[]> f, String k) {
        byte[] b = f.get(k);
        return b == null ? "" : new String(b, StandardCharsets.UTF_8).trim();
    }

    static int find(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A JPEG scaled to THUMB pixels wide, or the same bytes when the image cannot be read. */
    static byte[] thumb(byte[] img) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(img));
            if (src == null) return img;
            int w = Math.min(THUMB, src.getWidth()), h = Math.max(1, src.getHeight() * w / src.getWidth());
            BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = t.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            return ImageIO.write(t, "jpg", o) ? o.toByteArray() : img;
        } catch (Exception e) {
            return img;
        }
    }
}
