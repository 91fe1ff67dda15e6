/*
 * Holds the reply of an annual-party sign-in. Its nested Data carries the employee's name, number
 * and department, plus the ticket number and the ticket. Only getters exist, so nothing in these
 * classes sets the fields.
 */
package creator.eamp.cc.sign.ui.bean;

/**
 * 年会签到的结果：{data: {empname, empno, empdepart, ticketno, ticket}}
 */
public class PartySignBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String empname;
        private String empno;
        private String empdepart;
        private String ticketno;
        private String ticket;

        public String getEmpname() {
            return empname;
        }

        public String getEmpno() {
            return empno;
        }

        public String getEmpdepart() {
            return empdepart;
        }

        public String getTicketno() {
            return ticketno;
        }

        public String getTicket() {
            return ticket;
        }
    }
}
