package py.chena.radio1000;

// Un Post (noticia) tal como lo devuelve el servidor en JSON; Gson llena los campos
public class Post {
    // date viene como "yyyy-MM-dd HH:mm"
    String id, date, title, subtitle, link, image, category;

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    public String getCategory() {
        return category;
    }
}
