// Replacement server for the app's real server, which cannot be had: commute sites (the company's sites with this
// office's links, new-site and site-change requests 26007 and what approving one does, linking a site to an office)
// and the common code lists.
package server;

import java.util.*;
import server.Store.*;

public final class SiteApi {
    /** Radius (m) of a site that an approved request adds. */
    static final String RADIUS = "300";

    public static void register(StubServer s) {
        Store.appliers.put("26007", SiteApi::applySite);

        s.on("apiWeek52_CommuteSiteList", r -> {
            List<J> out = new ArrayList<>();
            for (CSite c : Store.csites.values()) {
                if (!c.company.equals(r.f("companyID"))) continue;
                Link l = Store.linkOf(r.f("officeCode"), c.id);
                out.add(new J().putAll("idSWG_COMMUTE_SITE", c.id, "SITE_NM", c.name, "LATITUDE", c.lat, "LONGITUDE", c.lng,
                        "SITE_ADDR", c.addr, "AREA_NM", Store.codeName(c.area), "AREA_CD", c.area, "idSWG_OFFICE_COMMUTE", l == null ? "-" : l.id));
            }
            return out.isEmpty() ? StubServer.NONE : J.arr(out);
        });
        // Requested values of a 26007 request: site ("0" = new), name, lat, lng, area, addr.
        s.on("apiWeek52_AuthWorkSite", r -> {
            User u = Store.user(r.f("empHP"));
            String id = r.f("idCommuteSite"), name = r.f("siteName").trim(), lat = r.f("siteLatitude"), lng = r.f("siteLongitude"),
                    area = r.f("siteArea"), addr = r.f("siteAddr").trim();
            CSite c = Store.csites.get(id);
            if (u == null) return J.nok("등록되지 않은 사용자입니다.");
            if (!id.equals("0") && (c == null || !c.company.equals(u.company))) return J.nok("출퇴근 근무지를 찾을 수 없습니다.");
            if (name.isEmpty() || addr.isEmpty()) return J.nok("근무지 이름과 주소를 입력해 주세요.");
            if (!coord(lat, 90) || !coord(lng, 180)) return J.nok("근무지 위치(위도, 경도)가 올바르지 않습니다.");
            if (Store.codes(u.company, "21000").stream().noneMatch(x -> x.id.equals(area))) return J.nok("지역을 선택해 주세요.");
            if (r.f("authReqReason").trim().isEmpty()) return J.nok("요청사유를 입력해 주세요.");
            Store.addAuth(u, null, "26007", c == null ? "R" : "C", r.f("authReqReason"),
                    "site", id, "name", name, "lat", lat, "lng", lng, "area", area, "addr", addr);
            return J.ok("출퇴근 근무지(" + name + ") " + (c == null ? "등록" : "변경") + " 승인요청이 등록되었습니다.");
        });
        s.on("apiWeek52_CommuteSiteAction", r -> {
            Office o = Store.offices.get(r.f("officeCode"));
            CSite c = Store.csites.get(r.f("commuteSiteID"));
            if (o == null || c == null || !c.company.equals(o.company)) return J.nok("출퇴근 근무지를 찾을 수 없습니다.");
            Link l = Store.linkOf(o.id, c.id);
            switch (r.f("settingFlag")) {
                case "Y":
                    if (l != null) return J.nok("이미 근무지에 설정된 출퇴근 장소입니다.");
                    Store.link(o.id, c.id);
                    return J.ok(c.name + "을(를) 출퇴근 장소로 설정하였습니다.");
                case "N":
                    if (l == null) return J.nok("근무지에 설정되지 않은 출퇴근 장소입니다.");
                    Store.links.remove(l);
                    return J.ok(c.name + "을(를) 출퇴근 장소에서 해제하였습니다.");
                default:
                    return J.nok("설정 구분이 올바르지 않습니다.");
            }
        });
        // apiCommonCodeList (21000 areas, 22000 leave types) and apiPhotoTypeList (18000) both post here.
        s.on("apiCodeList", r -> {
            List<J> out = new ArrayList<>();
            for (Code c : Store.codes(r.f("companyID"), r.f("codeDiv"))) out.add(new J().putAll("CODE_NM", c.name, "CODE_ID", c.id));
            return out.isEmpty() ? StubServer.NONE : J.arr(out);
        });
    }

    /** Approving a 26007 request adds the site to the requester's company, or changes the named one. */
    static void applySite(Auth a) {
        CSite c = Store.csites.get(a.v("site"));
        if (c == null) {
            c = new CSite();
            c.id = Store.id(); c.company = Store.user(a.hp).company; c.radius = RADIUS;
            Store.csites.put(c.id, c);
        }
        c.name = a.v("name"); c.lat = a.v("lat"); c.lng = a.v("lng"); c.area = a.v("area"); c.addr = a.v("addr");
    }

    /** Decimal degrees within +-max. */
    static boolean coord(String v, double max) {
        try { double d = Double.parseDouble(v); return Math.abs(d) <= max; } catch (NumberFormatException e) { return false; }
    }
}
