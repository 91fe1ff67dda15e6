package creator.eamp.cc.contact.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;
import java.util.Map;

import core.eamp.cc.base.utils.StrUtils;
import creator.eamp.cc.contact.db.dbhelper.ContactDaoLogic;

/**
 * 通讯录条目：机构（O）或人员（U）；emp_ref_id 是上级机构的 emp_id
 */
@Entity
public class Contact implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String emp_pk_id;
    private String emp_id;
    private String emp_name;
    private String emp_mob;
    private String emp_head_img;
    private String emp_type;
    private String emp_py;
    private String emp_dept;
    private String emp_work_num;
    private String emp_ref_id;
    private String emp_sex;
    private String emp_email;

    /**
     * 通讯录接口的一条：id, name, refId, py, mobile, headImg, workno, sex, email, dept
     */
    public Contact(Map<String, Object> map, String type) {
        this.emp_id = StrUtils.o2s(map.get("id"));
        this.emp_name = StrUtils.o2s(map.get("name"));
        this.emp_mob = StrUtils.o2s(map.get("mobile"));
        this.emp_head_img = StrUtils.o2s(map.get("headImg"));
        this.emp_type = type;
        this.emp_py = StrUtils.o2s(map.get("py"));
        this.emp_dept = StrUtils.o2s(map.get("dept"));
        this.emp_work_num = StrUtils.o2s(map.get("workno"));
        this.emp_ref_id = StrUtils.o2s(map.get("refId"));
        this.emp_sex = StrUtils.o2s(map.get("sex"));
        this.emp_email = StrUtils.o2s(map.get("email"));
        // 同一人可在多个机构下，每个机构一条
        this.emp_pk_id = type + ":" + emp_id + ":" + emp_ref_id;
    }

    /**
     * 按机构（isUpdateOrg）或人员整批更新时的一条；map_sel 的 class 为所属分组
     */
    public Contact(Map<String, Object> map, boolean isUpdateOrg, Map<String, Object> map_sel) {
        this(map, isUpdateOrg ? ContactDaoLogic.CONTACT_TYPE_GROUP : ContactDaoLogic.CONTACT_TYPE_USER);
        if (map_sel != null && map_sel.get("class") != null) {
            this.emp_dept = StrUtils.o2s(map_sel.get("class"));
        }
    }

    @Generated
    public Contact(String emp_pk_id, String emp_id, String emp_name, String emp_mob, String emp_head_img, String emp_type, String emp_py, String emp_dept, String emp_work_num, String emp_ref_id, String emp_sex, String emp_email) {
        this.emp_pk_id = emp_pk_id;
        this.emp_id = emp_id;
        this.emp_name = emp_name;
        this.emp_mob = emp_mob;
        this.emp_head_img = emp_head_img;
        this.emp_type = emp_type;
        this.emp_py = emp_py;
        this.emp_dept = emp_dept;
        this.emp_work_num = emp_work_num;
        this.emp_ref_id = emp_ref_id;
        this.emp_sex = emp_sex;
        this.emp_email = emp_email;
    }

    @Generated
    public Contact() {
    }

    public String getName() {
        return emp_name;
    }

    public String getHeadImg() {
        return emp_head_img;
    }

    public String getEmp_pk_id() {
        return this.emp_pk_id;
    }

    public void setEmp_pk_id(String emp_pk_id) {
        this.emp_pk_id = emp_pk_id;
    }

    public String getEmp_id() {
        return this.emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getEmp_name() {
        return this.emp_name;
    }

    public void setEmp_name(String emp_name) {
        this.emp_name = emp_name;
    }

    public String getEmp_mob() {
        return this.emp_mob;
    }

    public void setEmp_mob(String emp_mob) {
        this.emp_mob = emp_mob;
    }

    public String getEmp_head_img() {
        return this.emp_head_img;
    }

    public void setEmp_head_img(String emp_head_img) {
        this.emp_head_img = emp_head_img;
    }

    public String getEmp_type() {
        return this.emp_type;
    }

    public void setEmp_type(String emp_type) {
        this.emp_type = emp_type;
    }

    public String getEmp_py() {
        return this.emp_py;
    }

    public void setEmp_py(String emp_py) {
        this.emp_py = emp_py;
    }

    public String getEmp_dept() {
        return this.emp_dept;
    }

    public void setEmp_dept(String emp_dept) {
        this.emp_dept = emp_dept;
    }

    public String getEmp_work_num() {
        return this.emp_work_num;
    }

    public void setEmp_work_num(String emp_work_num) {
        this.emp_work_num = emp_work_num;
    }

    public String getEmp_ref_id() {
        return this.emp_ref_id;
    }

    public void setEmp_ref_id(String emp_ref_id) {
        this.emp_ref_id = emp_ref_id;
    }

    public String getEmp_sex() {
        return this.emp_sex;
    }

    public void setEmp_sex(String emp_sex) {
        this.emp_sex = emp_sex;
    }

    public String getEmp_email() {
        return this.emp_email;
    }

    public void setEmp_email(String emp_email) {
        this.emp_email = emp_email;
    }
}
