/*
 * Records which publications and magazines belong to the download, history and favourites lists,
 * through a DataAccessManager, and queries those lists. Each StorageType maps onto a
 * Publishing.State: DOWNLOAD to DOWNLOADED, and HISTORY and FAVOURITES to their same-named states;
 * ALL is never accepted. Publications can use all three lists, while magazines can use only
 * favourites. Callback methods check their arguments on the caller's thread, then start a new
 * thread whose switch calls exactly one of result or exception per branch. The synchronous
 * overloads throw instead.
 */
package com.dalsaria.abaker.repository;

import android.support.annotation.NonNull;

import com.dalsaria.abaker.database.exceptions.StorageTypeUnsupportedException;
import com.dalsaria.abaker.database.model.MagazineLabel;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.persistence.database.DataAccessManager;
import com.dalsaria.abaker.persistence.database.Database;

import java.util.List;

public class PublishingHelper {
  public static final int HISTORY_LIMIT = 10;

  /**
   * Every thread this helper starts reads and writes through this one manager.
   */
  private DataAccessManager dataAccessManager;

  /**
   * Lets a caller share an existing manager; the other constructor builds a new one over the given
   * database.
   */
  public PublishingHelper(DataAccessManager dataAccessManager){
    this.dataAccessManager = dataAccessManager;
  }

  public PublishingHelper(Database database) {
    this.dataAccessManager = new DataAccessManager(database);
  }

  /**
   * The two null checks run synchronously, so those errors reach results on the caller's thread
   * before the method returns. Every other outcome arrives later on the new thread. Only
   * FAVOURITES stores the magazine; each other type reports StorageTypeUnsupportedException.
   */
  public void addMagazine(final StorageType storageType, @NonNull final MagazineLabel magazine, final Results<Void> results) {

    if(magazine == null) {
      results.exception(new NullPointerException());
      return;
    }

    if(storageType == null) {
      results.exception(new StorageTypeUnsupportedException());
      return;
    }

    // The method returns as soon as the thread starts, so the magazine may not be stored yet when
    // addMagazine returns; result(null) marks completion.
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        switch (storageType) {
          case ALL:
            results.exception(new StorageTypeUnsupportedException());
            break;
          case HISTORY:
            results.exception(new StorageTypeUnsupportedException());
            break;
          case FAVOURITES:
            dataAccessManager.addMagazineToState(magazine, Publishing.State.FAVOURITES);
            results.result(null);
            break;
          case DOWNLOAD:
            results.exception(new StorageTypeUnsupportedException());
            break;
          default:
            results.exception(new StorageTypeUnsupportedException());
            break;
        }
      }
    });
    thread.start();

  }

  /**
   * A null publication is reported as a NullPointerException and a null type as
   * StorageTypeUnsupportedException, both before any thread starts.
   */
  public void addPublication(final StorageType storageType, @NonNull final PublicationShelfModel publication, final Results<Void> results) {
    if (publication == null) {
      results.exception(new NullPointerException());
      return;
    }

    if (storageType == null) {
      results.exception(new StorageTypeUnsupportedException());
      return;
    }

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        // HISTORY, FAVOURITES and DOWNLOAD each add the publication to their mapped state and then
        // call result(null); ALL reports an exception.
        switch (storageType){
          case ALL:
            results.exception(new StorageTypeUnsupportedException());
          break;
          case HISTORY:
            dataAccessManager.addPublicationToState(publication, Publishing.State.HISTORY);
            results.result(null);
          break;
          case FAVOURITES:
            dataAccessManager.addPublicationToState(publication, Publishing.State.FAVOURITES);
            results.result(null);
          break;
          case DOWNLOAD:
            dataAccessManager.addPublicationToState(publication, Publishing.State.DOWNLOADED);
            results.result(null);
          break;
          default:
            results.exception(new StorageTypeUnsupportedException());
        }
      }
    });

    thread.start();
  }

  /**
   * Same checks and type mapping as addPublication, but removes by id instead of adding the model.
   */
  public void removePublication(final StorageType storageType, @NonNull final String publicationId, final Results<Void> results) {

    if (publicationId == null) {
      results.exception(new NullPointerException());
      return;
    }

    if (storageType == null) {
      results.exception(new StorageTypeUnsupportedException());
      return;
    }

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        switch (storageType) {
          case ALL:
            results.exception(new StorageTypeUnsupportedException());
            break;
          case HISTORY:
            dataAccessManager.removePublicationFromState(publicationId, Publishing.State.HISTORY);
            results.result(null);
            break;
          case FAVOURITES:
            dataAccessManager.removePublicationFromState(publicationId, Publishing.State.FAVOURITES);
            results.result(null);
            break;
          case DOWNLOAD:
            dataAccessManager.removePublicationFromState(publicationId, Publishing.State.DOWNLOADED);
            results.result(null);
            break;
          default:
            results.exception(new StorageTypeUnsupportedException());
        }
      }
    });
    thread.start();
  }

  /**
   * Synchronous variant that runs on the caller's thread and throws where the callback version
   * would report. A null id throws NullPointerException, and a null type or ALL throws
   * StorageTypeUnsupportedException.
   */
  public void removePublication(final StorageType storageType, @NonNull final String publicationId) throws StorageTypeUnsupportedException {

    if (publicationId == null) {
      throw new NullPointerException();
    }

    if (storageType == null) {
      throw new StorageTypeUnsupportedException();
    }

    // ALL and the default throw before touching storage; the three list types remove the entry and
    // return normally.
    switch (storageType) {
      case ALL:
        throw new StorageTypeUnsupportedException();
      case HISTORY:
        dataAccessManager.removePublicationFromState(publicationId, Publishing.State.HISTORY);
        break;
      case FAVOURITES:
        dataAccessManager.removePublicationFromState(publicationId, Publishing.State.FAVOURITES);
        break;
      case DOWNLOAD:
        dataAccessManager.removePublicationFromState(publicationId, Publishing.State.DOWNLOADED);
        break;
      default:
        throw new StorageTypeUnsupportedException();
    }
  }

  /**
   * Magazines can be removed only from favourites; HISTORY, DOWNLOAD and ALL report
   * StorageTypeUnsupportedException.
   */
  public void removeMagazine(final StorageType storageType, @NonNull final String magazineId, final Results<Void> results) {

    if(magazineId == null) {
      results.exception(new NullPointerException());
      return;
    }

    if(storageType == null) {
      results.exception(new StorageTypeUnsupportedException());
      return;
    }

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        switch (storageType) {
          case ALL:
            results.exception(new StorageTypeUnsupportedException());
            break;
          case HISTORY:
            results.exception(new StorageTypeUnsupportedException());
            break;
          case FAVOURITES:
            dataAccessManager.removeMagazineFromState(magazineId, Publishing.State.FAVOURITES);
            results.result(null);
            break;
          case DOWNLOAD:
            results.exception(new StorageTypeUnsupportedException());
            break;
          default:
            results.exception(new StorageTypeUnsupportedException());
            break;
        }
      }
    });
    thread.start();

  }


  /**
   * Only a null type is checked up front. offset and limit are passed on untouched, so their range
   * rules are whatever getPublicationFromState applies.
   */
  public void getPublications(final StorageType storageType, final int offset, final int limit, final Results<List<PublicationShelfModel>> results) {
    if(storageType == null) {
      results.exception(new StorageTypeUnsupportedException());
      return;
    }

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        // ALL yields an exception rather than a combined list of the three states.
        switch (storageType) {
          case ALL:
            results.exception(new StorageTypeUnsupportedException());
            break;
          case HISTORY: {
            // The manager takes limit before offset, the reverse of this method's parameter order;
            // e.g. offset 20 and limit 10 are passed as (10, 20).
            List<PublicationShelfModel> shelfPublicationItemList = dataAccessManager.getPublicationFromState(Publishing.State.HISTORY, limit, offset);
            results.result(shelfPublicationItemList);
            break;
          }
          case FAVOURITES: {
            List<PublicationShelfModel> shelfPublicationItemList = dataAccessManager.getPublicationFromState(Publishing.State.FAVOURITES, limit, offset);
            results.result(shelfPublicationItemList);
            break;
          }
          case DOWNLOAD: {
            List<PublicationShelfModel> shelfPublicationItemList = dataAccessManager.getPublicationFromState(Publishing.State.DOWNLOADED, limit, offset);
            results.result(shelfPublicationItemList);
            break;
          }
          default:
            results.exception(new StorageTypeUnsupportedException());
            break;
        }
      }
    });
    thread.start();
  }

  /**
   * Synchronous twin of the callback version, with the same mapping and argument order. It returns
   * the manager's list as is and throws for a null type or ALL.
   */
  public List<PublicationShelfModel> getPublications(StorageType storageType, final int offset, final int limit) throws StorageTypeUnsupportedException {
    if(storageType == null) {
      throw new StorageTypeUnsupportedException();
    }

    List<PublicationShelfModel> shelfPublicationItemList;
    switch (storageType) {
      case ALL:
        throw new StorageTypeUnsupportedException();
      case HISTORY:
        shelfPublicationItemList = dataAccessManager.getPublicationFromState(Publishing.State.HISTORY, limit, offset);
        break;
      case FAVOURITES:
        shelfPublicationItemList = dataAccessManager.getPublicationFromState(Publishing.State.FAVOURITES, limit, offset);
        break;
      case DOWNLOAD:
        shelfPublicationItemList = dataAccessManager.getPublicationFromState(Publishing.State.DOWNLOADED, limit, offset);
        break;
      default:
        throw new StorageTypeUnsupportedException();
    }

    return shelfPublicationItemList;
  }

  /**
   * Only favourites hold magazines, so FAVOURITES is the one type that returns a list. A null type
   * is rejected before any thread starts.
   */
  public void getMagazines(final StorageType storageType, final int offset, final int limit, final Results<List<MagazineLabel>> results) {
    if(storageType == null) {
      results.exception(new StorageTypeUnsupportedException());
      return;
    }

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        switch (storageType) {
          case ALL:
            results.exception(new StorageTypeUnsupportedException());
            break;
          case HISTORY:
            results.exception(new StorageTypeUnsupportedException());
            break;
          case FAVOURITES: {
            List<MagazineLabel> shelfMagazineItemList = dataAccessManager.getMagazineFromState(Publishing.State.FAVOURITES, limit, offset);
            results.result(shelfMagazineItemList);
            break;
          }
          case DOWNLOAD:
            results.exception(new StorageTypeUnsupportedException());
            break;
          default:
            results.exception(new StorageTypeUnsupportedException());
            break;
        }
      }
    });
    thread.start();
  }

  /**
   * Passes Publishing.Type.PUBLICATION with the id and the mapped state to isInState, and delivers
   * its boolean as the result. ALL reports an exception.
   */
  public void isPublicationStorageType(final StorageType storageType, @NonNull final String publicationId, final Results<Boolean> results) {
    if (publicationId == null) {
      results.exception(new NullPointerException());
      return;
    }

    if(storageType == null) {
      results.exception(new StorageTypeUnsupportedException());
      return;
    }

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        switch (storageType) {
          case ALL:
            results.exception(new StorageTypeUnsupportedException());
            break;
          case HISTORY: {
            boolean isPublication = dataAccessManager.isInState(publicationId, Publishing.Type.PUBLICATION, Publishing.State.HISTORY);
            results.result(isPublication);
            break;
          }
          case FAVOURITES: {
            boolean isPublication = dataAccessManager.isInState(publicationId, Publishing.Type.PUBLICATION, Publishing.State.FAVOURITES);
            results.result(isPublication);
            break;
          }
          case DOWNLOAD: {
            boolean isPublication = dataAccessManager.isInState(publicationId, Publishing.Type.PUBLICATION, Publishing.State.DOWNLOADED);
            results.result(isPublication);
            break;
          }
          default:
            results.exception(new StorageTypeUnsupportedException());
        }
      }
    });
    thread.start();
  }

  /**
   * Works like isPublicationStorageType but with Publishing.Type.MAGAZINE, and only FAVOURITES is
   * answered; the other types report StorageTypeUnsupportedException.
   */
  public void isMagazineStorageType(final StorageType storageType, @NonNull final String magazineId, final Results<Boolean> results) {
    if (magazineId == null) {
      results.exception(new NullPointerException());
      return;
    }

    if(storageType == null) {
      results.exception(new StorageTypeUnsupportedException());
      return;
    }

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        switch (storageType) {
          case ALL:
            results.exception(new StorageTypeUnsupportedException());
            break;
          case HISTORY:
            results.exception(new StorageTypeUnsupportedException());
            break;
          case FAVOURITES: {
            boolean isMagazine = dataAccessManager.isInState(magazineId, Publishing.Type.MAGAZINE, Publishing.State.FAVOURITES);
            results.result(isMagazine);
            break;
          }
          case DOWNLOAD:
            results.exception(new StorageTypeUnsupportedException());
            break;
          default:
            results.exception(new StorageTypeUnsupportedException());
            break;
        }
      }
    });
    thread.start();
  }

  /**
   * The list selectors callers pass in. ALL appears in every switch here but is always rejected.
   */
  public enum StorageType{
    ALL,
    DOWNLOAD,
    HISTORY,
    FAVOURITES
  }

  /**
   * Pairs each kind of item with a fixed integer code, 1 for PUBLICATION and 2 for MAGAZINE, read
   * through code().
   */
  public enum PublishingType{
    PUBLICATION(1),
    MAGAZINE(2);

    private int code;

    PublishingType(int code) {
      this.code = code;
    }

    public int code() {
      return code;
    }
  }
}
