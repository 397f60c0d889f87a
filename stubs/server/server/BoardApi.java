// Replacement server for the app's real server, which cannot be had: Q&A, message box, office contact
// book and notice-list endpoints.
package server;

import java.util.*;
import server.Store.*;

public final class BoardApi {
    /** A question of an employee; answered by the office (answerDate "-" until then). */
    static final class QA { String id, company, hp, type, title, desc, date, answer = "", answerDate = "-"; }
    /** A contact of an office's contact book. */
    static final class Contact { String id, company, office, hp, region, name, position, tel, desc; }

    static final Map<String, QA> qas = new LinkedHashMap<>();
    static final Map<String, Contact> contacts = new LinkedHashMap<>();

    public static void register(StubServer s) {
        qas.clear(); contacts.clear();

        // qaType and searchYear filter when not "00000"; the app sends "00000" (no filter) for all three filters.
        s.on("apiQAList", r -> {
            List<J> out = new ArrayList<>();
            for (QA q : qas.values())
                if (q.company.equals(r.f("companyID")) && q.hp.equals(r.f("empID")) && (r.f("qaType").equals("00000") || q.type.equals(r.f("qaType")))
                        && (r.f("searchYear").equals("00000") || q.date.startsWith(r.f("searchYear"))))
                    out.add(0, new J().putAll("idSWG_QA", q.id, "QA_Type", q.type, "QA_NM", Store.codeName(q.type), "QA_Title", q.title,
                            "QA_Desc", q.desc, "QA_Date", q.date, "Answer_Date", q.answerDate, "Answer_Desc", q.answer));
            return out.isEmpty() ? StubServer.NONE : J.arr(out);
        });
        s.on("apiRegQA", r -> {
            User u = Store.user(r.f("empID"));
            if (u == null) return J.nok("등록되지 않은 사용자입니다.");
            QA q;
            boolean add = r.f("qaID").isEmpty() || r.f("qaID").equals("0");
            if (add) {
                q = new QA(); q.id = Store.id(); q.company = r.f("companyID"); q.hp = u.hp; q.date = U.stamp();
                qas.put(q.id, q);
            } else {
                q = qas.get(r.f("qaID"));
                if (q == null) return J.nok("문의 정보가 없습니다.");
                if (!q.answerDate.equals("-")) return J.nok("답변이 등록된 문의는 수정할 수 없습니다.");
            }
            q.type = r.f("qaType"); q.title = r.f("qaTitle"); q.desc = r.f("qaDesc");
            return J.ok(add ? "문의가 등록되었습니다." : "문의가 수정되었습니다.");
        });
        s.on("apiDeleteQA", r -> {
            QA q = qas.get(r.f("qaID"));
            if (q == null) return J.nok("문의 정보가 없습니다.");
            if (!q.answerDate.equals("-")) return J.nok("답변이 등록된 문의는 삭제할 수 없습니다.");
            qas.remove(q.id);
            return J.ok("문의가 삭제되었습니다.");
        });

        s.on("apiMessageList", r -> {
            List<J> out = new ArrayList<>();
            for (Msg m : Store.msgs)
                if (m.hp.equals(r.f("empID")))
                    out.add(0, new J().putAll("USER_REGDT", m.regDT, "MSGQ_ID", m.id, "MSG_TITLE", m.title, "PUSH_MSG", m.text, "CONFIRM_YN", m.confirm));
            return out.isEmpty() ? StubServer.NONE : J.arr(out);
        });
        s.on("apiConfirmMessage", r -> {
            for (Msg m : Store.msgs)
                if (m.id.equals(r.f("msgqID"))) { m.confirm = "Y"; return J.ok("정상적으로 처리하였습니다."); }
            return J.nok("메시지 정보가 없습니다.");
        });

        s.on("apiContractList", r -> {
            List<J> out = new ArrayList<>();
            for (Contact c : contacts.values())
                if (c.company.equals(r.f("companyID")) && c.office.equals(r.f("officeCode")))
                    out.add(new J().putAll("contractID", c.id, "officeName", Store.officeName(c.office), "regionName", c.region,
                            "contractName", c.name, "positionName", c.position, "contractTel", c.tel, "contractDesc", c.desc));
            return out.isEmpty() ? StubServer.NONE : J.arr(out);
        });
        s.on("apiRegContract", r -> {
            Contact c;
            boolean add = r.f("contractID").isEmpty() || r.f("contractID").equals("0");
            if (add) {
                c = new Contact(); c.id = Store.id(); c.company = r.f("companyID"); c.office = r.f("officeCode");
                contacts.put(c.id, c);
            } else if ((c = contacts.get(r.f("contractID"))) == null) return J.nok("주소록 정보가 없습니다.");
            c.hp = r.f("empID"); c.region = r.f("regionName"); c.name = r.f("contractName"); c.position = r.f("positionName");
            c.tel = r.f("contractTel"); c.desc = r.f("contractDesc");
            return J.ok(add ? "주소록이 등록되었습니다." : "주소록이 수정되었습니다.");
        });
        s.on("apiDeleteContract", r ->
                contacts.remove(r.f("contractID")) == null ? J.nok("주소록 정보가 없습니다.") : J.ok("주소록이 삭제되었습니다."));

        s.on("apiNoticeList", r -> HomeApi.notices(r.f("companyID"), n -> n.type.equals(r.f("noticeType"))));

        // Test control: the office answers a question (nothing in the app can).
        s.admin("answerQA", r -> {
            QA q = qas.get(r.f("qaID"));
            if (q == null) return J.nok("no question " + r.f("qaID"));
            q.answer = r.f("text"); q.answerDate = U.stamp();
            return J.ok("question " + q.id + " answered");
        });
    }
}
